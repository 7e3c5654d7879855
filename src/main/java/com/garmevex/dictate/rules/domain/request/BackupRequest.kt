/*
 * Fetches the user's credential with a GET to the CREDENTIALS endpoint, authorized by the user
 * token as a bearer header. The answer is read with mapCredentialInfo, and only its credential
 * field is passed to success. Exceptions from mapping or from success are logged through
 * LoggerDelegate and turned into an ErrorMessage whose code classifies the failure. Failures
 * reported by get go straight to error.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient

internal fun createCredential(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    success: (Credential) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    okHttpClient.get(
        url = baseUrl.getUrlOf(Endpoint.CREDENTIALS),
        success = { _, data ->
            try {
                val credentialInfo = mapCredentialInfo(data)
                credentialInfo?.credential?.let { credential ->
                    success.invoke(credential)
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                // Timeout types are checked before the general IOException branch; anything that
                // is not an IOException gets -1.
                val code = when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                    is UnknownHostException -> NO_INTERNET_CONNECTION
                    is IOException -> IO_EXCEPTION
                    else -> -1
                }
                error.invoke(
                    ErrorMessage(
                        httpCode = code,
                        code = code,
                        message = "Error code: $code, Message: ${e.message.orEmpty()}"
                    )
                )
            }
        },
        error = error,
        headers = mapOf("Authorization" to userToken.bearer())
    )
}
