/*
 * Builds diagnostic WhisperLog records for each step of a recording upload and hands them to
 * appendWhisperLog. Each function is an internal extension on RecorderUploadInteractorImpl and
 * reads that interactor's uuid, fileExtension and networkHelper. Most functions take a TaskQueue
 * and format its key, partsSent and uploadStatus ordinal into a multi-line message body. Every
 * record is stamped with the current time. The two functions that receive a Realm pass it to the
 * two-argument appendWhisperLog; the rest use the one-argument form.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.logs

import android.os.Build

import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.helper.getDeviceName

import io.realm.Realm

import java.util.Date

import org.threeten.bp.Instant

/**
 * Records that no recording file was found; the message is fixed text, so the record carries only
 * the user and task ids and the interactor's uuid.
 */
internal fun RecorderUploadInteractorImpl.notifyFileNotFound(userId: Int,
                                                             taskId: Int) {
    // Instant.now() from the threeten backport is converted to epoch millis to build a
    // java.util.Date; every helper here stamps its record this way.
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "[ERROR] - File is null, aborting\n\n" +
                    "Loaded: false, no file found\n")
    appendWhisperLog(whisperLog)
}

/**
 * Logs the size of the task's file; fileSize is written exactly as passed, with no unit
 * conversion.
 */
internal fun RecorderUploadInteractorImpl.notifyFileFound(userId: Int,
                                                          taskId: Int,
                                                          fileSize: Long) {
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "File of Task\n\n" +
                    "File size: $fileSize")
    appendWhisperLog(whisperLog)
}

/**
 * Logs a check of the task's transcoding state; each call writes its own record tagged with the
 * retryCount passed in.
 */
internal fun RecorderUploadInteractorImpl.notifyCheckTranscoding(userId: Int,
                                                                 taskId: Int,
                                                                 retryCount: Int) {
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Check if task has been transcoded\n\n retryCount: $retryCount")
    appendWhisperLog(whisperLog)
}

/**
 * Logs a transcoding retry; unlike notifyCheckTranscoding, it records no count, only fixed text.
 */
internal fun RecorderUploadInteractorImpl.notifyTranscodingCheck(userId: Int,
                                                                 taskId: Int) {
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Retry of transcoding")
    appendWhisperLog(whisperLog)
}

/**
 * Logs an attempt to add a note to the task, tagged with the caller's retryCount.
 */
internal fun RecorderUploadInteractorImpl.notifyAddNote(userId: Int,
                                                        taskId: Int,
                                                        retryCount: Int) {
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Adding task note\n\n retryCount: $retryCount")
    appendWhisperLog(whisperLog)
}

/**
 * Logs that transcoding failed and the flow is aborting, with the retryCount passed in.
 */
internal fun RecorderUploadInteractorImpl.notifyCheckTranscodingError(userId: Int,
                                                                      taskId: Int,
                                                                      retryCount: Int) {
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Transcoding error, aborting\n\n retryCount: $retryCount")
    appendWhisperLog(whisperLog)
}

/**
 * Logs reuse of an existing task and token. Unlike most helpers here, it takes the user id, server
 * task id and uuid from taskQueue rather than from parameters and the interactor's uuid.
 */
internal fun RecorderUploadInteractorImpl.notifyTokenReused(taskQueue: TaskQueue) {
    // The key is derived from taskQueue, using the interactor's fileExtension as the audio format.
    val key = taskQueue.keyWithAudioFormat(fileExtension)
    val networkType = networkHelper.getStringType()
    // uploadStatus is stored as an ordinal, and values()[n] maps it back. n must be in 0 until
    // values().size, or an ArrayIndexOutOfBoundsException is thrown; the same lookup appears in
    // every later helper that reads taskQueue.uploadStatus.
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(taskQueue.userId,
            taskQueue.idAtServer, taskQueue.uuid,
            Date(Instant.now().toEpochMilli()),
            "Task and token reused\n\n" +
                    "Key: $key\n" +
                    "Part sent: ${taskQueue.partsSent}\n" +
                    "Network type: $networkType\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs the outcome of credential handling. refreshedOrCreated is printed verbatim, next to the
 * key, parts sent, network type and upload status read from taskQueue at call time.
 */
internal fun RecorderUploadInteractorImpl.notifyCredentialResult(userId: Int,
                                                                 taskId: Int,
                                                                 refreshedOrCreated: Boolean,
                                                                 taskQueue: TaskQueue) {
    val key = taskQueue.keyWithAudioFormat(fileExtension)
    val partsSent = taskQueue.partsSent
    val networkType = networkHelper.getStringType()
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Credential status\n\n" +
                    "Network type: $networkType\n" +
                    "Refreshed or created: $refreshedOrCreated\n" +
                    "Key: $key\n" +
                    "Part sent: $partsSent\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs a credential creation attempt with the given ErrorMessage's message. The user and server
 * task ids come from taskQueue, but the uuid is the interactor's.
 */
internal fun RecorderUploadInteractorImpl.notifyCreateCredentialAttempt(taskQueue: TaskQueue,
                                                                        e: ErrorMessage) {
    val partsSent = taskQueue.partsSent
    val networkType = networkHelper.getStringType()
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val message = e.message
    val whisperLog = WhisperLog(taskQueue.userId,
            taskQueue.idAtServer, uuid,
            Date(Instant.now().toEpochMilli()),
            "[ATTEMPT] - Creating credential attempt\n\n" +
                    "Message: $message\n" +
                    "Part sent: $partsSent\n" +
                    "Network type: $networkType\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs creation of a task and token. It passes the given Realm to the two-argument
 * appendWhisperLog instead of using the one-argument form that most helpers call.
 */
internal fun RecorderUploadInteractorImpl.notifyTokenCreated(realm: Realm,
                                                             reusingToken: Boolean,
                                                             taskQueue: TaskQueue) {
    // idAtServer is read once and used both as the record's task id and in the message text.
    val taskId = taskQueue.idAtServer
    val partsSent = taskQueue.partsSent
    val networkType = networkHelper.getStringType()
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(taskQueue.userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Task and token created\n\n" +
                    "TaskId: $taskId\n" +
                    "ReusingToken: $reusingToken\n" +
                    "Part sent: $partsSent\n" +
                    "Network type: $networkType\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(realm, whisperLog)
}

/**
 * Logs that an S3 client was built, with network type, parts sent and upload status from
 * taskQueue; userId and taskId come from the caller rather than from taskQueue.
 */
internal fun RecorderUploadInteractorImpl.notifyS3ClientBuild(userId: Int,
                                                              taskId: Int,
                                                              taskQueue: TaskQueue) {
    val networkType = networkHelper.getStringType()
    val partsSent = taskQueue.partsSent
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "S3 Client created\n\n" +
                    "Network type: $networkType\n" +
                    "Part sent: $partsSent\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs the switch to UPLOADING. Only partsSent is read from taskQueue, and the status named is
 * fixed text, not taskQueue.uploadStatus.
 */
internal fun RecorderUploadInteractorImpl.notifyTaskUploading(userId: Int,
                                                              taskId: Int,
                                                              taskQueue: TaskQueue) {
    val partsSent = taskQueue.partsSent
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Changing status to UPLOADING\n\n" +
                    "Part sent: $partsSent\n")
    appendWhisperLog(whisperLog)
}

/**
 * Logs creation or restoration of the task's credential, with network type, parts sent and upload
 * status taken from taskQueue at call time.
 */
internal fun RecorderUploadInteractorImpl.notifyVerifyCredential(userId: Int,
                                                                 taskId: Int,
                                                                 taskQueue: TaskQueue) {
    val networkType = networkHelper.getStringType()
    val partsSent = taskQueue.partsSent
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Creating or restoring the credential of the task\n\n" +
                    "Network type: $networkType\n" +
                    "Part sent: $partsSent\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Maps the multiPart flag to a label: true gives "MultiPart" and false gives "SinglePart".
 */
internal fun RecorderUploadInteractorImpl.notifyTypeUpload(userId: Int,
                                                           taskId: Int,
                                                           multiPart: Boolean) {
    val type = if (multiPart) "MultiPart" else "SinglePart"
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Type of upload: $type")
    appendWhisperLog(whisperLog)
}

/**
 * Logs an exception thrown while building the S3 client. A null e.message is rendered as "null" by
 * the string template, and the server task id and uuid come from taskQueue.
 */
internal fun RecorderUploadInteractorImpl.notifyBuildS3ClientError(userId: Int,
                                                                   taskQueue: TaskQueue,
                                                                   e: Exception) {
    val partsSent = taskQueue.partsSent
    val message = e.message
    val networkType = networkHelper.getStringType()
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(userId,
            taskQueue.idAtServer, taskQueue.uuid,
            Date(Instant.now().toEpochMilli()),
            "[ERROR] - Build S3 Client exception\n\n" +
                    "Message: $message\n" +
                    "Part sent: $partsSent\n" +
                    "Network type: $networkType\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs an exception from completing a multipart upload; the uuid is the interactor's, unlike
 * notifyBuildMultipartException, which uses taskQueue.uuid.
 */
internal fun RecorderUploadInteractorImpl.notifyMultiPartException(taskQueue: TaskQueue,
                                                                   exception: Exception) {
    val partsSent = taskQueue.partsSent
    val message = exception.message
    val networkType = networkHelper.getStringType()
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(taskQueue.userId,
            taskQueue.idAtServer, uuid,
            Date(Instant.now().toEpochMilli()),
            "[ERROR] - Complete MultiPartUpload exception\n\n" +
                    "Message: $message\n" +
                    "Part sent: $partsSent\n" +
                    "Network type: $networkType\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs an exception from building the multipart upload; it has the same fields as
 * notifyMultiPartException but takes the uuid from taskQueue.
 */
internal fun RecorderUploadInteractorImpl.notifyBuildMultipartException(taskQueue: TaskQueue,
                                                                        e: Exception) {
    val partsSent = taskQueue.partsSent
    val message = e.message
    val networkType = networkHelper.getStringType()
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(taskQueue.userId,
            taskQueue.idAtServer, taskQueue.uuid,
            Date(Instant.now().toEpochMilli()),
            "[ERROR] - Build MultiPartUpload exception\n\n" +
                    "Message: $message\n" +
                    "Part sent: $partsSent\n" +
                    "Network type: $networkType\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs that all parts were sent and the task still has to be completed on the server; the counts
 * and status are passed in already resolved rather than read from a TaskQueue.
 */
internal fun RecorderUploadInteractorImpl.notifyUploadCompleted(userId: Int,
                                                                taskId: Int,
                                                                fileSize: Long,
                                                                partsSent: Int,
                                                                uploadStatus: UploadStatus) {
    val log = StringBuilder()
    log.apply {
        append("Upload of all parts completed, ")
        append("needs complete and finish the task on server\n")
        // A zero fileSize omits the size line, so fileSize 0 and partsSent 4 give the header line
        // followed directly by "Parts sent: 4" and the status line.
        if (fileSize != 0L) {
            append("File size: $fileSize\n")
        }
        append("Parts sent: $partsSent\n")
        append("Upload status: $uploadStatus")
    }
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            log.toString())
    appendWhisperLog(whisperLog)
}

/**
 * Logs a loaded TaskQueue with device model, SDK level, and task, group and document type ids; the
 * remaining lines depend on fileSize.
 */
internal fun RecorderUploadInteractorImpl.notifyTaskQueueLoaded(userId: Int,
                                                                taskId: Int,
                                                                groupId: Int,
                                                                documentTypeId: Int,
                                                                fileSize: Long,
                                                                partsSent: Int,
                                                                uploadStatus: UploadStatus) {
    val log = StringBuilder()
    log.apply {
        append("TaskQueue loaded\n\n")
        append("Device Model: ${getDeviceName()}\n")
        append("Android version: ${Build.VERSION.SDK_INT}\n")
        append("TaskID: $taskId\n")
        append("GroupID: $groupId\n")
        append("DocumentTypeID: $documentTypeId\n")
        // A nonzero fileSize writes only the size; zero writes parts sent and status instead, with
        // TRANSCODING_ERROR relabelled. Example: fileSize 0, partsSent 2 and TRANSCODING_ERROR
        // append "Part sent: 2" and then "Upload status: TRANSCODING_TIMEOUT"; any other status
        // prints its enum name.
        if (fileSize != 0L) {
            append("File size: $fileSize\n")
        } else {
            append("Part sent: $partsSent\n")
            val status = when (uploadStatus) {
                UploadStatus.TRANSCODING_ERROR -> "TRANSCODING_TIMEOUT"
                else -> uploadStatus.name
            }
            append("Upload status: $status")
        }
    }
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            log.toString())
    appendWhisperLog(whisperLog)
}

/**
 * Logs a part about to be sent, with partSize from the caller and the count, key and status read
 * from taskQueue at call time.
 */
internal fun RecorderUploadInteractorImpl.notifyUploadingPart(userId: Int,
                                                              taskId: Int,
                                                              partSize: Long,
                                                              taskQueue: TaskQueue) {
    val networkType = networkHelper.getStringType()
    val partsSent = taskQueue.partsSent
    val key = taskQueue.keyWithAudioFormat(fileExtension)
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(userId,
            taskId, uuid,
            Date(Instant.now().toEpochMilli()),
            "Sending part\n\n" +
                    "Network type: $networkType\n" +
                    "Part size to upload: $partSize\n" +
                    "Part sent: $partsSent\n" +
                    "Key: $key\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(whisperLog)
}

/**
 * Logs a finished part through the caller's Realm. A null taskQueue returns without writing
 * anything, because the user id, server task id, count and status all come from taskQueue.
 */
internal fun RecorderUploadInteractorImpl.notifyPartUploaded(realm: Realm,
                                                             bytesCount: Long,
                                                             taskQueue: TaskQueue?) {
    if (taskQueue == null) {
        return
    }
    val networkType = networkHelper.getStringType()
    val uploadStatus = UploadStatus.values()[taskQueue.uploadStatus]
    val whisperLog = WhisperLog(taskQueue.userId,
            taskQueue.idAtServer, uuid,
            Date(Instant.now().toEpochMilli()),
            "Part uploaded\n\n" +
                    "Bytes count to send: $bytesCount\n" +
                    "Part sent: ${taskQueue.partsSent}\n" +
                    "Network type: $networkType\n" +
                    "Upload status: $uploadStatus")
    appendWhisperLog(realm, whisperLog)
}

/**
 * Logs that all parts are sent, including taskQueue.uploadId. The status shown is always the
 * constant UPLOAD_NEEDS_COMPLETE rather than taskQueue.uploadStatus, so no ordinal lookup happens
 * here.
 */
internal fun RecorderUploadInteractorImpl.notifyAllPartsUploaded(userId: Int,
                                                                 taskQueue: TaskQueue) {
    val uploadId = taskQueue.uploadId
    val networkType = networkHelper.getStringType()
    val whisperLog = WhisperLog(userId,
            taskQueue.idAtServer, uuid,
            Date(Instant.now().toEpochMilli()),
            "All parts uploaded, completing upload\n\n" +
                    "UploadId: $uploadId\n" +
                    "Network type: $networkType\n" +
                    "Upload status: ${UploadStatus.UPLOAD_NEEDS_COMPLETE}")
    appendWhisperLog(whisperLog)
}
