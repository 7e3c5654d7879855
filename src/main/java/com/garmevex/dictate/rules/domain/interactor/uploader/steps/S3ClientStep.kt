/*
 * Keeps one AmazonS3Client cached on the interactor, built from stored session credentials.
 * buildS3Client validates the credential on every call, rebuilds only when no client exists or
 * reauth is true, and returns the cached field. shutdownS3Client shuts that client down and drops
 * it, so the next build creates a new one.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyBuildS3ClientError
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.request.useS3Endpoint

/**
 * Build a AmazonS3Client only if reauth is true or instance doesn't exists.
 */
internal fun RecorderUploadInteractorImpl.buildS3Client(
    attempt: Int,
    /**
     * Force regenerate S3 Client
     */
    reauth: Boolean,
    taskQueue: TaskQueue
) : AmazonS3Client? {

    // On any failure the error is logged and the current field is returned, which may be null or a
    // client built from earlier credentials.
    try {
        val credential = loadCredential()

        if (credential == null) {
            throw NullPointerException("Credential is null, aborting build of MultipartUpload.")
        }

        if (credential.bucketName.isEmpty()) {
            throw IllegalArgumentException("Credential is empty, aborting build of MultipartUpload.")
        }

        // The credential checks run first, so a missing credential fails even when a client is
        // already cached.
        if (s3Client == null || reauth) {

            val basicSessionCredentials = BasicSessionCredentials(
                credential.accessKeyId,
                credential.secretAccessKey,
                credential.sessionToken
            )

            val clientConfiguration = ClientConfiguration().apply {
                // 600000 ms is ten minutes, used for both connection and socket timeouts.
                this.connectionTimeout = 600000
                this.socketTimeout = 600000
            }

            // A null okHttpClientManager throws here and is handled by the catch below.
            s3Client = AmazonS3Client(basicSessionCredentials, clientConfiguration)
                .useS3Endpoint(okHttpClientManager!!.s3Endpoint)
        }
    } catch (sendFirebaseExceptions: Exception) {
        notifyBuildS3ClientError(attempt, taskQueue, sendFirebaseExceptions)
        sendAllLogs(okHttpClientManager)
        notifyException(sendFirebaseExceptions)
    }
    return s3Client
}

internal fun RecorderUploadInteractorImpl.shutdownS3Client() {
    // Clearing the field makes the next buildS3Client call rebuild whatever reauth is.
    s3Client?.shutdown()
    s3Client = null
}
