/*
 * Reads, re-marks and deletes TaskNoteDraft records, scoped by user and task.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskNoteDraft
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus
import io.realm.Realm

/**
 * Returns live query results, which stay valid only while the given instance is open.
 */
internal fun loadAllTaskNoteDrafts(realm: Realm, userId: Int, taskId: Int): List<TaskNoteDraft> {
    val notes = realm.where(TaskNoteDraft::class.java)
        .equalTo("userId", userId)
        .equalTo("taskId", taskId)
        .findAll()

    return notes
}

internal fun updateAllTaskNotesUploading(
    realm: Realm,
    userId: Int,
    taskId: Int,
    isTaskNoteUploading: (audioUploadId: Int) -> Boolean
) {
    // Opens its own transaction, so call this outside one. Drafts already marked UPLOADED are left
    // alone. Every other draft becomes UPLOADING when the callback returns true for its id, and
    // ERROR otherwise.
    realm.executeTransaction {
        val notes = realm.where(TaskNoteDraft::class.java)
            .equalTo("userId", userId)
            .equalTo("taskId", taskId)
            .notEqualTo("status", TaskNoteDraftStatus.UPLOADED.value)
            .findAll()

        notes.forEach { draft ->
            if (isTaskNoteUploading(draft.id)) {
                draft.status = TaskNoteDraftStatus.UPLOADING.value
            } else {
                draft.status = TaskNoteDraftStatus.ERROR.value
            }
        }
    }
}

internal fun deleteTaskNoteDraft(realm: Realm, draftId: Int) {
    // Unlike the update above, this depends on a transaction the caller has opened and does
    // nothing without one. An unknown id deletes nothing.
    if (!realm.isInTransaction) return

    val note = realm.where(TaskNoteDraft::class.java).equalTo("id", draftId).findFirst()
    note?.deleteFromRealm()
}
