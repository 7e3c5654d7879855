/*
 * Ensures the task has an S3 multipart upload id before its parts are sent. With an empty uploadId
 * it loads the stored credential, starts a multipart upload under the "original/" key, and stores
 * the returned id on the in-memory queue and through updateUploadId; an existing id is reused as
 * is. In both cases multipartCreated runs next. An ExpiredToken service error waits five seconds
 * and calls credentialTimeOut, while every other failure goes to the generic handler.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyBuildMultipartException
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.notifyErrorOrInvalidate
import com.garmevex.dictate.rules.domain.repository.updateUploadId
import java.net.UnknownHostException

/**
 * Create MultiPart Upload request (generate a upload ID if needed)
 */
@Throws(InterruptedException::class)
internal fun RecorderUploadInteractorImpl.buildMultiPartUploadIfNeeded(
    s3Client: AmazonS3Client,
    inMemoryTaskQueue: TaskQueue,
    /**
     * Call [credentialTimeOut] if ExpiredToken
     */
    credentialTimeOut: () -> Unit,
    /**
     * Call [multipartCreated] once the MultiPart upload ID exists
     */
    multipartCreated: () -> Unit
) {
    try {
        // A non-empty id skips the S3 call and goes straight to multipartCreated.
        if (inMemoryTaskQueue.uploadId.isEmpty()) {

            val credential = loadCredential()

            // This throw and the one below land in the catch and take the generic error path,
            // since neither is an AmazonServiceException.
            if (credential == null) {
                throw NullPointerException("Credential is null, aborting build of MultipartUpload.")
            }

            if (inMemoryTaskQueue.fileName.isEmpty() || credential.bucketName.isEmpty()) {
                throw IllegalArgumentException("Credential is empty, aborting build of MultipartUpload.")
            }

            val request = InitiateMultipartUploadRequest(
                credential.bucketName,
                "original/${inMemoryTaskQueue.keyWithAudioFormat(fileExtension)}"
            )


            // An UnknownHostException here is not passed to notifyException but is still handled
            // as a generic error.
            val uploadId = s3Client.initiateMultipartUpload(request).uploadId

            // Kept both in memory and in storage so a later run finds the id and skips initiation.
            inMemoryTaskQueue.uploadId = uploadId

            updateUploadId(inMemoryTaskQueue.uuid, uploadId)

            notifyInternetConnection(true)
        }
        multipartCreated.invoke()
    } catch (exceptionIdUpload: Exception) {
        if (exceptionIdUpload !is UnknownHostException) {
            notifyException(exceptionIdUpload)
        }
        if (exceptionIdUpload is AmazonServiceException) {
            if (exceptionIdUpload.errorCode == "ExpiredToken") {
                // Blocks the calling thread for five seconds, hence the declared
                // InterruptedException.
                Thread.sleep(5000)
                credentialTimeOut.invoke()
            } else {
                buildMultiPartUploadIfNeededHandleGenericError(inMemoryTaskQueue, exceptionIdUpload)
            }
        } else {
            buildMultiPartUploadIfNeededHandleGenericError(inMemoryTaskQueue, exceptionIdUpload)
        }
    }
}

private fun RecorderUploadInteractorImpl.buildMultiPartUploadIfNeededHandleGenericError(
    taskQueue: TaskQueue,
    exceptionIdUpload: Exception
) {
    notifyBuildMultipartException(taskQueue, exceptionIdUpload)
    sendAllLogs(okHttpClientManager)
    // notifyErrorOrInvalidate decides which callback runs: the first re-runs interactorExecutor
    // with this interactor, the second reports a task-create error and clears the interactor.
    notifyErrorOrInvalidate(
        taskQueue.uuid, UploadStatus.UPLOAD_ERROR.value,
        {
            interactorExecutor.run(false, this)
        },
        {
            notifyTaskCreateError(uuid)
            clear()
        }
    )
}
