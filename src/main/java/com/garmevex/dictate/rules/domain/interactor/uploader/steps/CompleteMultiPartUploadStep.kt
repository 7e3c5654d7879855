/*
 * Finishes an S3 multipart upload for one task queue. It checks the credential, the stored upload
 * id and the part ETags, and sets the status to UPLOAD_NEEDS_COMPLETE in memory and in Realm. It
 * then reports progress as 100 and sends the complete request built from the stored parts, and
 * only after that resets retries and runs the follow-up task steps. On failure, a non-S3 service
 * error with code "ExpiredToken" waits and calls the credential timeout callback. Every other
 * error goes to handleGenericError, which rewrites the status, sends logs and hands the choice
 * between a rerun and a clear to notifyErrorOrInvalidate.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest
import com.amazonaws.services.s3.model.PartETag
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyAllPartsUploaded
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyMultiPartException
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.notifyErrorOrInvalidate
import com.garmevex.dictate.rules.domain.repository.resetRetryCount
import com.garmevex.dictate.rules.domain.repository.queryTaskFromAll
import com.garmevex.dictate.rules.domain.repository.updateUploadProgress
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import io.realm.Realm
import okhttp3.OkHttpClient
import java.net.UnknownHostException

/**
 * Complete Multi Part Upload: The MultiPartUpload is done forming the original file
 * The TaskQueue.uploadStatus is set to UPLOAD_NEEDS_COMPLETE, synced with Realm and then
 * the upload is completed.
 */

fun RecorderUploadInteractorImpl.tryCompleteMultiPartUpload(
    okHttpClient: OkHttpClient,
    s3Client: AmazonS3Client,
    inMemoryTaskQueue: TaskQueue,
    credentialTimeOut: () -> Unit
) {
    try {
        val credential: Credential = loadCredential() ?: throw NullPointerException("Credential is null, aborting build of MultipartUpload.")

        val userId = inMemoryTaskQueue.userId
        val realmUploadId = inMemoryTaskQueue.uploadId // This is AWS's uploadID
        val realmETags = inMemoryTaskQueue.realmETags

        // A blank upload id or an empty tag list throws here and is caught below, so
        // handleGenericError runs and no request reaches S3.
        if (realmUploadId.isBlank()) throw IllegalArgumentException("UploadID is empty, aborting")
        if (realmETags.isEmpty()) throw IllegalArgumentException("TaskQueue.realmETags must be not empty, aborting")
        // The in-memory status is set as well as the stored one, so the copy passed on later
        // matches Realm.
        inMemoryTaskQueue.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE.value

        // Update the Realm and notify that we are handling completing status
        updateUploadStatus(uuid, UploadStatus.UPLOAD_NEEDS_COMPLETE.value)
        notifyAllPartsUploaded(userId, inMemoryTaskQueue)

        // Update the uploadProgress
        var realm: Realm = Realm.getDefaultInstance()
        // This Realm instance is opened only for the progress write and is closed right after it.
        updateUploadProgress(realm, uuid, 100)
        realm.close()
        notifyUpdateProgress(uuid, 100, 0L)

        val bucketName = credential.bucketName
        // The object key is "original/" followed by the task key with fileExtension applied. It
        // must name the same object the parts were uploaded to.
        val key = "original/" + inMemoryTaskQueue.keyWithAudioFormat(fileExtension)

        // complete the uploadRequest
        val list = realmETags.map { PartETag(it.partNumber, it.eTag) }
        // Each stored tag becomes a PartETag that keeps its own part number, and S3 joins the
        // parts in part-number order.
        s3Client.completeMultipartUpload(CompleteMultipartUploadRequest(bucketName, key, realmUploadId, list))
        sendAllLogs(okHttpClientManager)

        // reset retry
        resetRetryCount(uuid)
        // These steps run only if the complete call returned without throwing.
        notifyTaskCreated(uuid)
        checkTranscodedTasks(okHttpClient, inMemoryTaskQueue)
        addNoteIfNeeded(okHttpClient, inMemoryTaskQueue)
        checkTaskAttachmentsToUpload(inMemoryTaskQueue)

    } catch (e: Exception) {
        // UnknownHostException is not reported, but it still falls through to handleGenericError.
        if (e !is UnknownHostException) {
            notifyException(e)
        }
        // AmazonS3Exception extends AmazonServiceException and is checked first. So an S3 error
        // with code "ExpiredToken" goes to generic handling, not to the callback.
        if (e is AmazonS3Exception) {
            handleGenericError(e)
        } else if (e is AmazonServiceException) {
            when (e.getErrorCode()) {
                "ExpiredToken" -> {
                    // This blocks the calling thread for five seconds before the credential
                    // timeout callback runs.
                    Thread.sleep(5000L)
                    credentialTimeOut.invoke()
                }
                else -> {
                    handleGenericError(e)
                }
            }
        } else {
            handleGenericError(e)
        }
    }
}

private fun RecorderUploadInteractorImpl.handleGenericError(e: Exception) {
    val parentRealm = Realm.getDefaultInstance()
        parentRealm?.let { realm ->
            val myTrace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            myTrace.start()
            try {
                // A single transaction sets both the task queue record and the task record to
                // UPLOAD_NEEDS_COMPLETE, after the exception is recorded against the queue.
                realm.executeTransaction(object : Realm.Transaction {
                    override fun execute(transactionRealm: Realm) {
                        getTaskQueue(realm, uuid)?.also {
                            notifyMultiPartException(it, e)
                            it.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE.value
                        }
                        queryTaskFromAll(realm, uuid)?.apply {
                            uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE.value
                        }
                    }
                })
            } finally {
                // The trace is stopped and the Realm is closed even if the transaction throws.
                myTrace.stop()
                realm.close()
            }
    }
    sendAllLogs(okHttpClientManager)
    // notifyErrorOrInvalidate receives two callbacks, one that reruns this interactor through
    // interactorExecutor and one that calls clear(). Which of them runs is decided there.
    notifyErrorOrInvalidate(uuid, UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value, {
        interactorExecutor.run(false, this)
    }, {
        clear()
    })
}
