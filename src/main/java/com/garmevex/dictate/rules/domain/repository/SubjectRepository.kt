package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import io.realm.Realm

// region SUBJECT
internal fun clearInvalidSubjectIfNeeded(realm: Realm) {
    // Deletes only inside a caller's transaction.
    if (!realm.isInTransaction) return

    val subjects = realm.where(Subject::class.java).findAll()
    // Check if we have subjects
    if (subjects.isEmpty()) return

    // Remove the invalid ones
    val taskQueues = realm.where(TaskQueue::class.java).findAll()
    // A subject survives only if some TaskQueue points at it. With no such queues, every stored
    // subject is removed.
    val validSubjectList = mutableListOf<Subject>()
    for (taskQueue in taskQueues) {
        val subjectToAdd = taskQueue.subject ?: continue
        validSubjectList.add(subjectToAdd)
    }

    for (subject in subjects) {
        if (!validSubjectList.contains(subject))
            subject.deleteFromRealm()
    }
}

internal fun saveNewSubject(
    realm: Realm,
    newSubject: Subject
) {
    if (!realm.isInTransaction) return
    val user = loadValidUser(realm) ?: return

    val settings = user.userSettings
    val lastUsedSubjects = user.lastUsedSubjects

    // Check if we already have this subject in our list
    val alreadySavedSubject = lastUsedSubjects.filter {
        // Duplicates are matched by these four fields, not by object identity.
        it.name == newSubject.name &&
                it.middleName == newSubject.middleName &&
                it.lastName == newSubject.lastName &&
                it.visitorId == newSubject.visitorId
    }

    // If it's already here, we don't need to add it again
    if (alreadySavedSubject.isNotEmpty()) return

    // Calculate the new list count and generate a new subject
    // Load Default Value (5) - 1 to correctly check and delete old ones
    val rememberLimit = settings?.rememberSubjectsLimit ?: 5
    // One below the limit to leave room for the new subject. A limit of zero or less falls back to
    // 4, the same as the default 5.
    val limitCount = if (rememberLimit - 1 < 0) 4 else rememberLimit - 1

    // Limit to 20 max cached subjects
    val finalCount = if (limitCount >= 20) {
        // Capped at 19 so the list never exceeds 20 after the insert.
        19
    } else {
        limitCount
    }

    // Delete old ones if necessary
    val cachedSubjectsCount = user.lastUsedSubjects.size
    // Example: limit 5 with 6 cached gives 4 to keep, 2 deleted, then 5 after adding.
    val subjectsToDeleteCount = cachedSubjectsCount - finalCount
    if (subjectsToDeleteCount > 0) {
        // True only when nothing is to be kept, that is a limit of 1.
        if ((cachedSubjectsCount - 1) < subjectsToDeleteCount) {
            // Delete ALL
            user.lastUsedSubjects.deleteAllFromRealm()
        } else {
            // Delete those we don't want to keep
            (1..subjectsToDeleteCount).forEach {
                // Trims from the tail, because new subjects go in at index 0 and the tail holds
                // the oldest.
                val subjectToDelete = user.lastUsedSubjects.lastOrNull()
                subjectToDelete?.deleteFromRealm()
            }
        }
    }

    // Copy the entity in Realm Context and save
    user.lastUsedSubjects.add(0, newSubject)
}
// endregion
