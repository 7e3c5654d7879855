/*
 * Uploads a whole recording to S3 in one PutObject request and reports its progress as it goes.
 * Each call loads the stored credential and opens a Realm that the progress listener uses to save
 * the percentage, and that Realm is closed once the request ends. Success ends with a 100 %
 * report, a zeroed byte count and uploadDone. An expired token rolls back the progress and hands
 * off to credentialTimeOut. Other failures go to handleGenericError, which waits and calls
 * buildSinglePartUpload again with attempt + 1, or gives up through uploadError.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.AmazonServiceException
import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.PutObjectRequest
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyPartUploaded
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.updateUploadProgress
import io.realm.Realm
import java.io.File
import java.net.UnknownHostException

/**
 * Builds a single part upload
 */

fun buildSinglePartUpload(
    impl: RecorderUploadInteractorImpl,
    s3Client: AmazonS3Client,
    inMemoryTaskQueue: TaskQueue,
    file: File,
    attempt: Int,
    uploadDone: () -> Unit,
    uploadError: () -> Unit,
    credentialTimeOut: () -> Unit
) {
    // If the queue's user fails this check, the upload ends through uploadError with no retry.
    if(!impl.checkUserIsValid(inMemoryTaskQueue)){
        uploadError()
        return
    }
    try {
        // A missing credential, or an empty bucket or file name, throws here and is caught below,
        // so it goes through the same retry path as a failed upload.
        val credential = loadCredential() ?: throw NullPointerException("Credential is null, aborting build of MultipartUpload.")
        require(credential.bucketName.isNotEmpty()) { "Credential is empty, aborting build of MultipartUpload." }
        require(inMemoryTaskQueue.fileName.isNotEmpty()) { "fileName is empty, aborting build of MultipartUpload." }

        /**
         * Put object to s3
         */
        val request = PutObjectRequest(credential.bucketName, "original/" + inMemoryTaskQueue.keyWithAudioFormat(impl.fileExtension), file)
        // The flag makes the listener report a working connection only once per call, on the first
        // event with a positive byte count.
        var successTriggered = false

        val realm = Realm.getDefaultInstance()
        request.generalProgressListener = ProgressListener { progressEvent ->
            val bytesProcessed = progressEvent.bytesTransferred
            if(bytesProcessed > 0) {
                if (!successTriggered) {
                    successTriggered = true
                    impl.notifyInternetConnection(true)
                }
            }
            impl.bytesSentInPart += bytesProcessed
            impl.totalBytesSentProgress += bytesProcessed

            // The percentage is truncated, not rounded: with fileLength 2000 and 1010 bytes
            // counted it is 50.5, which becomes 50.
            val currentProgress = ((impl.totalBytesSentProgress.toDouble() / impl.fileLength) * 100).toInt()

            // Listeners and the Realm are updated only when the whole-number percentage changes,
            // not on every progress event.
            if (currentProgress != impl.uploadProgress) {
                impl.uploadProgress = currentProgress
                impl.notifyUpdateProgress(impl.uuid, currentProgress, 0)
                updateUploadProgress(realm, impl.uuid, currentProgress)
            }
        }

        try {
            s3Client.putObject(request)
            // The listener's truncated value can stop below 100, so 100 is reported and stored
            // here once putObject returns.
            impl.notifyUpdateProgress(impl.uuid, 100, 0)
            updateUploadProgress(realm, impl.uuid, 100)
            // The whole file went in this one request, so the remaining byte count drops straight
            // to zero.
            impl.bytesCountToSend = 0
            impl.notifyPartUploaded(realm, impl.bytesCountToSend, inMemoryTaskQueue)
        } finally {
            // The Realm is closed whether putObject succeeds or throws.
            realm.close()
        }

        uploadDone()
    } catch (e:java.lang.Exception) {
        LoggerDelegate.emitter?.invoke(e)
        // Only the cause is tested, so an UnknownHostException wrapped by the SDK is not reported
        // here.
        if(e.cause !is UnknownHostException)
            impl.notifyException(e)
        // A NoSuchUpload error code makes handleGenericError give up instead of retrying.
        var noSuchUpload = false
        if(e is AmazonS3Exception){
            if(e.errorCode.equals("NoSuchUpload")){
                noSuchUpload = true
            }
        }
        if(e is AmazonServiceException){
            if(e.errorCode.equals("ExpiredToken"))
            {
                // A single request carries the whole file, so the total progress is reset to zero
                // rather than reduced by this part.
                if(impl.bytesSentInPart > 0)
                {
                    impl.totalBytesSentProgress = 0
                    impl.bytesSentInPart = 0
                }
                // An expired token waits 5 seconds and goes to credentialTimeOut without using up
                // a retry attempt.
                Thread.sleep(5000)
                credentialTimeOut()
            }else{
                handleGenericError(
                        attempt, noSuchUpload,uploadError, impl,
                        s3Client,inMemoryTaskQueue,file,uploadDone,credentialTimeOut)
            }
        }else{
            handleGenericError(
                    attempt, noSuchUpload, uploadError, impl,
                    s3Client, inMemoryTaskQueue,file,uploadDone,credentialTimeOut)
        }
    }
}

/**
 * Decides between another try and giving up for any failure other than an expired token.
 */
private fun handleGenericError(
        attempt: Int,
        noSuchUpload: Boolean,
        uploadError: () -> Unit,
        impl: RecorderUploadInteractorImpl,
        s3Client: AmazonS3Client,
        inMemoryTaskQueue: TaskQueue,
        file: File,
        uploadDone: () -> Unit,
        credentialTimeOut: () -> Unit
) {

    // With attempt 60 the upload is retried as attempt 61, and a failure at 61 ends in
    // uploadError. Each retry is a nested call, so the stack grows by one frame per attempt.
    if (attempt <= 60 && !noSuchUpload) {
        if(impl.bytesSentInPart > 0)
        {
            impl.totalBytesSentProgress = 0
            impl.bytesSentInPart = 0
        }
        impl.notifyAttempt(impl.uuid)
        Thread.sleep(5000)
        buildSinglePartUpload(impl,s3Client,inMemoryTaskQueue,file,attempt+1,uploadDone,uploadError,credentialTimeOut)
    } else {
        uploadError()
    }
}
