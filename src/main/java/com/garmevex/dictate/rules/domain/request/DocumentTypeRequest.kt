/*
 * Fetches an author's document types with an authorized GET through the shared get helper and
 * turns the response body into a list with mapListDocumentType. Failures that get reports go
 * straight to error. Any exception thrown while mapping the body, or by success itself, is caught
 * here, logged and turned into an ErrorMessage, so it never escapes the callback.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import okhttp3.OkHttpClient
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun getDocumentTypes(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    authorId: Int,
    success: (List<DocumentType>) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // String.format fills the placeholder in the document-type endpoint template with authorId.
    val url = String.format(baseUrl.getUrlOf(Endpoint.DOCUMENT_TYPE), authorId)
    get(
        okHttpClient,
        url,
        { _, body ->
            try {
                success(mapListDocumentType(body))
            } catch (e: Exception) {
                // The exception is logged only when a logger hook is set; otherwise the ?. call
                // does nothing.
                LoggerDelegate.emitter?.invoke(e)
                val errorType = e
                // Order matters because SocketTimeoutException is an InterruptedIOException and
                // both, like UnknownHostException, are IOExceptions, so each case must come before
                // the plain IOException case. Anything else, such as a parse error from the
                // mapper, gives -1.
                val code = when (errorType) {
                    is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                    is UnknownHostException -> NO_INTERNET_CONNECTION
                    is IOException -> IO_EXCEPTION
                    else -> -1
                }
                // The code fills both numeric fields, and a null message becomes an empty string,
                // for example "Error code: -1, Message: ".
                error(ErrorMessage(code, code, "Error code: ${code}, Message: ${e.message ?: ""}"))
            }
        },
        error, mapOf(
            "Authorization" to userToken.bearer()
        )
    )
}
