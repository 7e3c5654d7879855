/*
 * Uploads a file to S3 using temporary session credentials. upload first asks checkCredential for
 * a credential. That is the persisted one unless needsRefreshCredential says a refresh is due; in
 * that case a new one is fetched from the credentials endpoint with the user's bearer token, and a
 * copy is saved to Realm. The credential then goes to buildS3Client, which keeps one client in
 * this object and rebuilds it only when the session token changes. upload puts the file with its
 * MIME type, length and Base64 MD5, and reports true only when putObject returns without throwing.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.attachments

import android.util.Base64
import com.amazonaws.AmazonClientException
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.needsRefreshCredential
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.get
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import io.realm.Realm
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import com.garmevex.dictate.rules.domain.request.useS3Endpoint
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

/**
 * Upload flow: get a credential, persisted or fetched, then put the file to S3. A failed credential
 * request completes the upload as failed.
 */
object UploadTaskAttachmentS3 {
    const val ATTACHMENTS = "attachments"

    private const val BUCKET_NAME = "t-pro-documents"
    private const val BUCKET_NAME_DEV = "t-pro-documents-test"

    /**
     * The cached client and the session token it was built with are shared by every upload and
     * compared on each call to buildS3Client.
     */
    private var s3Client: AmazonS3Client? = null
    private var s3ClientSessionToken: String? = null

    private fun buildS3Client(credential: Credential, s3Endpoint: String): AmazonS3Client? {
        try {
            // A successfully built client is kept and reused until the credential's session token
            // changes, then it is built again from the new credential.
            if (s3Client == null || s3ClientSessionToken != credential.sessionToken) {
                s3Client = AmazonS3Client(
                    BasicSessionCredentials(
                        credential.accessKeyId, credential.secretAccessKey, credential.sessionToken
                    ),
                    ClientConfiguration().apply {
                        // ClientConfiguration timeouts are in milliseconds, so 600000 allows ten
                        // minutes for connecting and for each socket read.
                        connectionTimeout = 600000
                        socketTimeout = 600000
                    }
                ).useS3Endpoint(s3Endpoint)
                // Remembering the token lets the next call with the same credential reuse this
                // client instead of building another.
                s3ClientSessionToken = credential.sessionToken
            }
        } catch (e: Exception) {
            // the client stays unset and null is returned
            LoggerDelegate.emitter?.invoke(e)
        }
        // If building threw, this is the client cached before the call, or null when there was
        // none.
        return s3Client
    }

    private fun checkCredential(okHttpClientManager: OkHttpClientManager, userToken: String, completion: ((Credential?) -> Unit)) {
        if (!needsRefreshCredential()) {
            // just use the persisted one
            val cred = loadCredential()
            if (cred != null) {
                completion.invoke(cred)
            }
            return
        }
        // A 401 from the credentials request invalidates all users before the upload is told there
        // is no credential.
        val onError: (ErrorMessage) -> Unit = { errorMessage ->
            if (errorMessage.code == 401) {
                invalidateAllUsers()
            }
            completion.invoke(null)
        }
        get(
            okHttpClientManager.instance,
            okHttpClientManager.baseUrl.getUrlOf(Endpoint.CREDENTIALS),
            { _, responseStream ->
                try {
                    // The response stream is mapped only inside this try, so parse and I/O
                    // failures are turned into an ErrorMessage below.
                    val credentialInfo = mapCredentialInfo(responseStream)
                    if (credentialInfo != null) {
                        val credential = credentialInfo.credential
                        if (credential != null) {
                            try {
                                // A copy is persisted, and the fetched instance is passed on; a
                                // failed Realm write is only logged and does not stop the upload.
                                val credentialSave = credential.copy()
                                val realm = Realm.getDefaultInstance()
                                try {
                                    realm.executeTransaction { addOrUpdateCredential(it, credentialSave) }
                                } finally {
                                    // Closing in finally releases the Realm instance even when the
                                    // transaction throws.
                                    realm.close()
                                }
                            } catch (e: Exception) {
                                LoggerDelegate.emitter?.invoke(e)
                            }
                            completion.invoke(credential)
                        }
                    }
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                    // Order matters: SocketTimeoutException and UnknownHostException are both
                    // IOExceptions, so their branches must come before the IOException branch. For
                    // example, an UnknownHostException maps to NO_INTERNET_CONNECTION rather than
                    // IO_EXCEPTION.
                    val errorCode = when (e) {
                        is SocketTimeoutException,
                        is InterruptedIOException ->
                            TIMEOUT
                        is UnknownHostException ->
                            NO_INTERNET_CONNECTION
                        is IOException ->
                            IO_EXCEPTION
                        else -> -1
                    }
                    val errorMessage =
                        "Error code: $errorCode, Message: ${e.message ?: ""}"
                    val error = ErrorMessage(errorCode, errorCode, errorMessage)
                    onError.invoke(error)
                }
            },
            onError,
            mapOf("Authorization" to bearer(userToken))
        )
    }

    fun upload(okHttpClientManager: OkHttpClientManager, userToken: String, file: File, key: String, md5: String, completion: (Boolean) -> Unit) {
        checkCredential(okHttpClientManager, userToken) { credential ->
            val s3Client = credential?.let { buildS3Client(it, okHttpClientManager.s3Endpoint) }
            if (s3Client != null) {
                // The MD5 arrives as hex. For example, a 32-character hex digest becomes 16 bytes
                // and then a 24-character Base64 string, which is the form the Content-MD5
                // metadata expects.
                val md5Data: ByteArray = md5.byteArrayFromHexString()
                val base64BackToMd5 = Base64.encodeToString(md5Data, Base64.NO_WRAP)
                try {
                    // putObject blocks until the upload finishes or throws, and completion is
                    // called only after that.
                    s3Client.putObject(
                        PutObjectRequest(
                            BUCKET_NAME_DEV,
                            key,
                            file
                        ).withMetadata(
                            ObjectMetadata().apply {
                                contentType = file.getMimeType()
                                contentLength = file.length()
                                contentMD5 = base64BackToMd5
                            }
                        )
                    )
                    completion.invoke(true)
                } catch (e: AmazonClientException) {
                    LoggerDelegate.emitter?.invoke(e)
                    completion.invoke(false)
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                    completion.invoke(false)
                }
            } else {
                // Reached when no credential was produced or the client could not be built.
                completion.invoke(false)
            }
        }
    }
}
