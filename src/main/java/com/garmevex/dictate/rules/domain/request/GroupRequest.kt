/*
 * Fetches the current user's map groups with an authorized GET to the groups endpoint, whose URL
 * takes no parameters, and maps the body with mapListMapGroup. Failures that get reports go
 * straight to error. An exception thrown while mapping the body, or by success, is caught, logged
 * and passed to error as an ErrorMessage.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapListMapGroup
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.MapGroup
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import okhttp3.OkHttpClient
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun getAuthorGroups(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    success: (List<MapGroup>) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    get(okHttpClient,
        baseUrl.getUrlOf(Endpoint.GROUPS),
        { _, body ->
            try {
                success(mapListMapGroup(body))
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                // Classification works subtype-first. A SocketTimeoutException gives TIMEOUT, an
                // UnknownHostException gives NO_INTERNET_CONNECTION, any other IOException gives
                // IO_EXCEPTION, and a mapping error such as malformed JSON falls to -1.
                val code = when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                    is UnknownHostException -> NO_INTERNET_CONNECTION
                    is IOException -> IO_EXCEPTION
                    else -> -1
                }
                // The same code fills both numeric fields, and a missing exception message is
                // shown as empty text.
                error(ErrorMessage(code, code, "Error code: ${code}, Message: ${e.message ?: ""}"))
            }
        },
        error,
        mapOf(
            "Authorization" to userToken.bearer()
        )
    )
}
