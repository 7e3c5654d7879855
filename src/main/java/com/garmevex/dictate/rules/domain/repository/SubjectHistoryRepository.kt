/*
 * Keeps a per-user history of subjects in Realm. It adds entries inside a write transaction the
 * caller has opened, lists entries by user id, and deletes them either all at once or by an age
 * cutoff. getLimitDate sets the cutoff by moving the current time back by the settings' seconds
 * and, if asked, truncating it to midnight. The two delete functions open their own transactions
 * and time them with a Firebase Performance trace named after the calling method.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistory
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import io.realm.Realm
import io.realm.RealmResults
import java.util.Calendar
import java.util.Date

fun addSubjectHistoryIfPossible(
    realm: Realm,
    uuid: String,
    userId: Int,
    subject: Subject?
) {
    // Writes need an open transaction, so outside one this silently does nothing; the caller owns
    // that transaction and its commit.
    if (!realm.isInTransaction) return
    if (subject == null) return

    val newSubjectHistory = SubjectHistory(
        uuid = uuid,
        userId = userId,
        subject = subject
    )

    // Check if exists
    val subjectHistories = loadAllSubjectHistory(realm, userId)
    // The duplicate check relies on SubjectHistory equality against the user's stored entries. A
    // failed copy goes to the logger, if one is set, instead of breaking the caller's transaction.
    if (!subjectHistories.contains(newSubjectHistory)) {
        try {
            realm.copyToRealm(newSubjectHistory)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}

fun loadAllSubjectHistory(realm: Realm, userId: Int): RealmResults<SubjectHistory> {
    // Load from Realm
    return realm.where(SubjectHistory::class.java)
        .equalTo("userId", userId)
        .findAll()
}

internal fun deleteAllOldSubjectHistory(realm: Realm, settings: SubjectHistorySettings) {
    val now = Date()
    val seconds = settings.seconds
    val midnight = settings.midnight

    // The cutoff is computed before the user lookup. If no valid user is found, the function
    // returns without starting the trace.
    val deleteBeforeDate = getLimitDate(now, seconds, midnight)
    val user = loadValidUser(realm) ?: return

    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    // executeTransaction opens its own transaction, so this function must not be called while
    // another transaction is open.
    realm.executeTransaction {
        // Load from Realm
        realm.where(SubjectHistory::class.java)
            .equalTo("userId", user.id)
            .lessThan("createdAt", deleteBeforeDate)
            .findAll()
            .deleteAllFromRealm()
    }
    trace.stop()
}

internal fun deleteAllSubjectHistory(realm: Realm) {
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        val user = loadValidUser(realm)

        user?.let {
            realm.where(SubjectHistory::class.java)
                .equalTo("userId", user.id)
                .findAll()
                .deleteAllFromRealm()
        }
    }
    trace.stop()
}

/**
 * Example at 10:30: seconds 3600 with midnight false gives 09:30 the same day. Seconds 0 with
 * midnight true gives 00:00 that day. Seconds 86400 with midnight true gives 00:00 the previous
 * day.
 */
internal fun getLimitDate(date: Date, seconds: Int, midnight: Boolean): Date {
    // With nothing to subtract and no truncation, the input date is returned unchanged.
    if (seconds <= 0 && !midnight) return date

    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.SECOND, seconds * -1)
    if (midnight) {
        calendar.setTime(calendar.getTime())
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }
    return calendar.time
}
