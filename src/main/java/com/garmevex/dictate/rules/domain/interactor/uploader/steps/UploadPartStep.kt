/*
 * Uploads one part of an S3 multipart upload. uploadPartRecursive reads the next unsent part from
 * the file into memory and builds an UploadPartRequest with an MD5 checksum. It attaches a
 * progress listener and runs tryUpload with three callbacks: completion, error and credential
 * refresh. tryUpload records the part's ETag and lowers the remaining byte count. It then asks the
 * executor for the next part, or completes the upload once nothing is left. On failure it rolls
 * back this part's progress and either retries through the self-referencing uploadRetry closure or
 * stops. State passes between parts through the fields of impl, such as bytesCountToSend, partSize
 * and the progress counters.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import android.util.Base64
import com.amazonaws.AmazonServiceException
import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.UploadPartRequest
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyPartUploaded
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyUploadingPart
import com.garmevex.dictate.rules.domain.model.RealmETag
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.addETagIfPossible
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.notifyErrorUpload
import com.garmevex.dictate.rules.domain.repository.updateUploadProgress
import io.realm.Realm
import okhttp3.OkHttpClient
import okio.buffer
import okio.source
import java.io.ByteArrayInputStream
import java.io.File
import java.net.UnknownHostException
import java.security.MessageDigest

/**
 * Computes the MD5 digest of the whole array by feeding it to MessageDigest in chunks of up to
 * 1024 bytes. An empty array yields the digest of empty input.
 */
fun createChecksum(byteArray : ByteArray): ByteArray {
    val byteArrayInputStream = ByteArrayInputStream(byteArray)
    val buffer = ByteArray(1024)
    val messageDigest = MessageDigest.getInstance("MD5")
    var numRead: Int
    do {
        numRead = byteArrayInputStream.read(buffer)
        if (numRead > 0) {
            messageDigest.update(buffer, 0, numRead)
        }
    } while (numRead != -1)
    byteArrayInputStream.close()
    return messageDigest.digest()
}

/**
 * Tries to Upload the part to S3
 */

fun tryUpload(
        impl: RecorderUploadInteractorImpl,
        s3Client: AmazonS3Client,
        uploadRequest : UploadPartRequest,
        inMemoryTaskQueue: TaskQueue,
        attempt: Int,
        uploadDone: () -> Unit,
        uploadError: () -> Unit,
        uploadRetry: () -> Unit,
        credentialTimeOut: () -> Unit
) {
    try
    {
        // The progress listener set on the request by uploadPartRecursive updates the counters
        // while this call runs.
        val result = s3Client.uploadPart(uploadRequest)
        val eTag = result.partETag
        // The part's ETag is kept in the in-memory queue and is also passed to addETagIfPossible
        // under the upload's uuid.
        if(eTag != null) {
            val realmEtag = RealmETag(eTag)
            inMemoryTaskQueue.appendTag(realmEtag)
            addETagIfPossible(impl.uuid, realmEtag)
        }
        // partSize was clamped to the remaining bytes before the part was read, so after the last
        // part this reaches exactly 0. For example, 3 MiB left with a 3 MiB part gives 0.
        impl.bytesCountToSend-=impl.partSize
        val realm = Realm.getDefaultInstance()
        impl.notifyPartUploaded(realm, impl.bytesCountToSend, inMemoryTaskQueue)
        realm.close()

        // If bytes remain, the executor is asked to run the next part; otherwise uploadDone
        // completes the multipart upload.
        if(impl.bytesCountToSend > 0)
        {
            impl.interactorExecutor.run(false, impl)
        } else {
            uploadDone()
        }
    } catch (ex : Exception)
    {
        // Unlike the single-part step, the exception itself is tested here, not its cause.
        if(ex !is UnknownHostException)
            impl.notifyException(ex)

        var noSuchUpload = false
        if(ex is AmazonS3Exception){
            if(ex.errorCode.equals("NoSuchUpload")){
                noSuchUpload = true
            }
        }

        if(ex is AmazonServiceException){
            if(ex.errorCode.equals("ExpiredToken")){
                if(impl.bytesSentInPart > 0)
                {
                    // Only this part's bytes are taken off the total, so parts already sent stay
                    // counted. For example, a total of 7 MiB with 2 MiB of this part sent drops to
                    // 5 MiB.
                    impl.totalBytesSentProgress -= impl.bytesSentInPart
                    impl.bytesSentInPart = 0
                }
                Thread.sleep(5000)
                // An expired token does not use up a retry attempt.
                credentialTimeOut()
            } else {
                handleGenericError(impl, attempt, noSuchUpload, uploadError, uploadRetry)
            }
        } else {
            handleGenericError(impl, attempt, noSuchUpload, uploadError, uploadRetry)
        }
    }
}

private fun handleGenericError(
        impl: RecorderUploadInteractorImpl,
        attempt: Int,
        noSuchUpload: Boolean,
        uploadError: () -> Unit,
        uploadRetry: () -> Unit
) {
    // Logs are sent on every failure that reaches here, including the one that ends the upload.
    sendAllLogs(impl.okHttpClientManager)
    // attempt starts at 0 in uploadPartRecursive and rises by one per retry, so a part can be
    // tried 62 times (attempts 0 to 61) before uploadError.
    if (attempt <= 60 && !noSuchUpload) {
        if(impl.bytesSentInPart > 0)
        {
            impl.totalBytesSentProgress -= impl.bytesSentInPart
            impl.bytesSentInPart = 0
        }
        uploadRetry()
    } else {
        uploadError()
    }
}

/**
 * Runs upload Part request recursively
 */

fun uploadPartRecursive(
        impl: RecorderUploadInteractorImpl,
        okHttpClient: OkHttpClient,
        s3Client: AmazonS3Client,
        inMemoryTaskQueue: TaskQueue,
        file: File,
        credentialTimeOut: () -> Unit
) {
    // An invalid user marks the upload as failed, notifies the error and clears impl before
    // anything is read.
    if(!impl.checkUserIsValid(inMemoryTaskQueue)){
        notifyErrorUpload(impl.uuid)
        impl.notifyTaskCreateError(impl.uuid)
        impl.clear()
        return
    }
    // The last part shrinks to what is left. For example, a 5 MiB part size with 3 MiB remaining
    // sends 3 MiB.
    impl.partSize = impl.partSize.coerceAtMost(impl.bytesCountToSend)
    impl.notifyUploadingPart(inMemoryTaskQueue.userId,
            inMemoryTaskQueue.idAtServer, impl.partSize, inMemoryTaskQueue)

    // These checks throw out of this function, because they run before the try in tryUpload.
    val credential = loadCredential() ?: throw NullPointerException("Credential is null, aborting build of MultipartUpload.")
    require(inMemoryTaskQueue.fileName.isNotEmpty() && credential.bucketName.isNotEmpty()) { "Credential is empty, aborting build of MultipartUpload." }

    // S3 part numbers start at 1, so the next part is one past the count already sent.
    val partNumber = inMemoryTaskQueue.partsSent + 1
    check(partNumber >= 0) { "Parts must be positive" }

    var source = file.source()

    val bufferedSource = source.buffer()

    // The bytes already sent are skipped. For example, a 12 MB file with 7 MB still to send starts
    // reading at 5 MB, and the same value is the request's file offset.
    val originalSkip = impl.fileLength - impl.bytesCountToSend
    if (originalSkip > 0) {
        bufferedSource.skip(originalSkip)
    }

    // The whole part is held in memory, so it can be hashed and read again from the start on each
    // retry.
    val buffer : ByteArray = bufferedSource.readByteArray(impl.partSize)

    var byteArrayInputStream = ByteArrayInputStream(buffer)

    /**
     * Upload request for a single part
     */
    val uploadRequest = UploadPartRequest()
            .withBucketName(credential.bucketName)
            .withKey("original/" + inMemoryTaskQueue.keyWithAudioFormat(impl.fileExtension))
            .withUploadId(inMemoryTaskQueue.uploadId)
            .withPartNumber(partNumber).withFileOffset(originalSkip)
            .withPartSize(buffer.size.toLong())
            .withInputStream(byteArrayInputStream)
            .withMD5Digest(Base64.encodeToString(createChecksum(buffer),Base64.NO_WRAP))

    // Starting the part at zero means a failure rolls back only this part's bytes from the total.
    impl.bytesSentInPart = 0

    var successTriggered = false

    // This Realm stays open across retries and is closed by whichever callback ends the part, or
    // by the check at the end.
    val realm = Realm.getDefaultInstance()
    uploadRequest.generalProgressListener = ProgressListener { progressEvent ->
        val bytesProcessed = progressEvent.bytesTransferred.toLong()
        if(bytesProcessed > 0) {
            if (!successTriggered) {
                successTriggered = true
                impl.notifyInternetConnection(true)
            }
        }
        impl.bytesSentInPart += bytesProcessed
        impl.totalBytesSentProgress += bytesProcessed

        val currentProgress = ((impl.totalBytesSentProgress.toDouble() / impl.fileLength) * 100).toInt()

        if (currentProgress != impl.uploadProgress) {
            impl.uploadProgress = currentProgress
            impl.notifyUpdateProgress(impl.uuid, currentProgress, 0)
            updateUploadProgress(realm, impl.uuid, currentProgress)
        }
    }

    // Only uploadRetry increments this counter, so credential refreshes do not count as attempts.
    var attempt = 0

    // Each of the three callbacks closes the Realm and both streams before handing off.
    val uploadDone = {
        realm.close()
        bufferedSource.close()
        byteArrayInputStream.close()
        impl.tryCompleteMultiPartUpload(okHttpClient, s3Client, inMemoryTaskQueue, credentialTimeOut)
    }

    val uploadError = {
        realm.close()
        bufferedSource.close()
        byteArrayInputStream.close()
        notifyErrorUpload(impl.uuid)

        impl.notifyTaskCreateError(impl.uuid)
        impl.clear()
    }

    val credentialRefresh = {
        realm.close()
        bufferedSource.close()
        byteArrayInputStream.close()
        credentialTimeOut()
    }

    // The nullable var lets the closure pass itself to tryUpload as the next retry, so retries
    // nest on the call stack.
    var uploadRetry: (() -> Unit)? = null

    uploadRetry = {
        impl.notifyAttempt(impl.uuid)
        Thread.sleep(5000)
        uploadRetry?.let {
            attempt++
            // The failed try read the part's stream: the retry sends the part's bytes from the start.
            byteArrayInputStream = ByteArrayInputStream(buffer)
            uploadRequest.inputStream = byteArrayInputStream
            tryUpload(
                    impl,
                    s3Client,
                    uploadRequest,
                    inMemoryTaskQueue,
                    attempt,
                    uploadDone,
                    uploadError,
                    it,
                    credentialRefresh
            )
        }
    }

    // The first try runs with attempt 0.
    tryUpload(
            impl,
            s3Client,
            uploadRequest,
            inMemoryTaskQueue,
            attempt,
            uploadDone,
            uploadError,
            uploadRetry,
            credentialRefresh
    )

    // When more parts remain, none of the callbacks has run, so the Realm's closed state shows
    // whether these resources still need closing.
    if (!realm.isClosed) {
        realm.close()
        bufferedSource.close()
        byteArrayInputStream.close()
    }

}
