/*
 * Looks up, updates and deletes TaskAttachment records by user id, file MD5 or upload id.
 * Functions that take no Realm open the default instance, do their work and close it again.
 * Anything they return is read out before the close, as a detached copy or a plain string. The two
 * query functions that take a Realm return live results tied to the caller's instance.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import io.realm.Realm
import io.realm.RealmResults

internal fun containsTaskAttachmentWithMd5(userId: Int, md5: String): TaskAttachment? {
    val realm = Realm.getDefaultInstance()
    var existingResult = realm.where(TaskAttachment::class.java)
        .equalTo("userId", userId)
        .equalTo("fileMd5", md5)
        .findFirst()
    // Managed objects become unusable once the instance closes, so a match is copied out first.
    // Null means this user has no attachment with that MD5.
    existingResult = if (existingResult != null) realm.copyFromRealm(existingResult) else null
    realm.close()
    return existingResult
}

internal fun deleteTaskAttachmentForUploadId(uploadId: String) {
    // An empty upload id is ignored without opening Realm. Errors raised while deleting go to the
    // logger, if one is set, rather than being thrown.
    if (uploadId.isEmpty()) return

    try {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction(Realm.Transaction {
            val taskAttachmentToDelete = realm.where(TaskAttachment::class.java)
                .equalTo("uploadId", uploadId)
                .findFirst()

            taskAttachmentToDelete?.let {
                taskAttachmentToDelete.deleteFromRealm()
            }
        })
        realm.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

internal fun updateTaskAttachmentError(
    uploadId: String
) {
    val realm = Realm.getDefaultInstance()
    // Only the first match is changed, and an unknown upload id changes nothing. Exceptions here
    // propagate to the caller.
    realm.executeTransaction(Realm.Transaction {
        val taskAttachment = realm.where(TaskAttachment::class.java)
            .equalTo("uploadId", uploadId)
            .findFirst()

        taskAttachment?.let {
            it.uploadStatus = TaskAttachmentUploadStatus.ERROR.value
        }
    })
    realm.close()
}

internal fun findLocalTaskAttachments(realm: Realm, userId: Int): RealmResults<TaskAttachment> {
    // Keeps only this user's attachments whose id is below zero.
    return realm.where(TaskAttachment::class.java).equalTo("userId", userId)
        .lessThan("id", 0)
        .findAll()
}

internal fun findAllTaskAttachments(realm: Realm, userId: Int): RealmResults<TaskAttachment> {
    return realm.where(TaskAttachment::class.java).equalTo("userId", userId).findAll()
}

internal fun fileNameForTaskAttachment(uploadId: String): String? {
    val realm = Realm.getDefaultInstance()
    var fileName: String? = null

    val taskAttachment = realm.where(TaskAttachment::class.java).equalTo("uploadId", uploadId)
        .findFirst()

    taskAttachment?.let {
        // The string is read while the instance is still open. The result stays null if no
        // attachment has this upload id.
        fileName = taskAttachment.fileName
    }
    realm.close()
    return fileName
}
