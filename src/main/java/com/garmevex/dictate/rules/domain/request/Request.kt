/*
 * Runs blocking OkHttp calls through the Firebase Performance wrapper and turns every outcome into
 * exactly one of two callbacks. post, get and put each build a request with the given headers and
 * execute it on the calling thread. They pass the response to handleResponse, which hands
 * successful bodies to result and turns failing bodies into an ErrorMessage. Thrown exceptions go
 * to handleException, which maps them to local error codes. download streams a body into a file,
 * using unlimited timeouts, percent progress and a cancel check polled between steps.
 */
package com.garmevex.dictate.rules.domain.request

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import okio.Buffer
import okio.BufferedSource
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * These are local codes for failures that have no HTTP status, and handleException picks among the
 * first three. 429 equals the standard HTTP Too Many Requests status.
 */
const val NO_INTERNET_CONNECTION = 601
const val TIMEOUT = 602
const val IO_EXCEPTION = 600
const val TOO_MANY_FAILED_ATTEMPTS = 429

/**
 * addHeader appends rather than replaces, so each map entry becomes its own header line. An empty
 * map leaves the builder with only the URL.
 */
fun buildRequest(url: String, headers: Map<String, String>): Request.Builder {
    var request = Request.Builder().url(url)
    headers.forEach {
        request = request.addHeader(it.key, it.value)
    }
    return request
}

/**
 * POST request
 */
fun post(
    okHttp: OkHttpClient,
    url: String,
    requestBody: RequestBody,
    result: (Int, BufferedSource) -> Unit,
    error: (ErrorMessage) -> Unit,
    headers: Map<String, String> = emptyMap()
) {
    // Building the request can also throw, for example on a malformed URL. That exception reaches
    // handleException like a network failure and gets code -1.
    try {
        val request = buildRequest(url, headers)
            .post(requestBody)
            .build()
        // execute blocks until the response arrives, so on Android this must be called off the
        // main thread.
        handleResponse(FirebasePerfOkHttpClient.execute(okHttp.newCall(request)), result, error)
    } catch (e: Exception) {
        handleException(e, error)
    }
}

/** Extension form of [post]: `client.post(url, body, success, error, headers)`. */
@JvmName("postOn")
fun OkHttpClient.post(url: String, body: RequestBody, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = emptyMap()) =
    post(this, url, body, success, error, headers)

/**
 * GET request
 */
fun get(
    okHttp: OkHttpClient,
    url: String,
    result: (Int, BufferedSource) -> Unit,
    error: (ErrorMessage) -> Unit,
    headers: Map<String, String> = emptyMap()
) {
    try {
        // No method is set, so the builder's default GET is used.
        val request = buildRequest(url, headers)
            .build()
        handleResponse(FirebasePerfOkHttpClient.execute(okHttp.newCall(request)), result, error)
    } catch (e: Exception) {
        handleException(e, error)
    }
}

/** Extension form of [get]: `client.get(url, success, error, headers)`. */
@JvmName("getOn")
fun OkHttpClient.get(url: String, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = emptyMap()) =
    get(this, url, success, error, headers)

/**
 * PUT request
 */
fun put(
    okHttp: OkHttpClient,
    url: String,
    requestBody: RequestBody,
    result: (Int, BufferedSource) -> Unit,
    error: (ErrorMessage) -> Unit,
    headers: Map<String, String> = emptyMap()
) {
    try {
        val request = buildRequest(url, headers)
            .put(requestBody)
            .build()
        handleResponse(FirebasePerfOkHttpClient.execute(okHttp.newCall(request)), result, error)
    } catch (e: Exception) {
        handleException(e, error)
    }
}

/** Extension form of [put]: `client.put(url, body, success, error, headers)`. */
@JvmName("putOn")
fun OkHttpClient.put(url: String, body: RequestBody, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = emptyMap()) =
    put(this, url, body, success, error, headers)

/**
 * use closes the body once the callback returns, so result must finish reading the source before
 * it returns. For a failing status, the body is read fully as UTF-8. If it starts like a JSON
 * object it is mapped into an ErrorMessage; otherwise the raw text is sent as the message.
 */
fun handleResponse(
    response: Response,
    result: (Int, BufferedSource) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    response.body?.use { body ->
        val source: BufferedSource = body.source()
        val code = response.code
        if (response.isSuccessful) {
            result.invoke(code, source)
        } else {
            try {
                // An empty error body yields the status plus the text No content; for example, a
                // 404 with no body becomes ErrorMessage(404, 404, "No content").
                if (source.exhausted()) {
                    error.invoke(
                        ErrorMessage(
                            code,
                            code,
                            "No content"
                        )
                    )
                } else {
                    val message = source.readUtf8()
                    if (message.startsWith("{")) {
                        try {
                            val errorMessage: ErrorMessage? = mapErrorMessage(code, message)
                            errorMessage?.let {
                                // If the mapped message carries code 0, the HTTP status takes its
                                // place; for example, it becomes 500 on a server error.
                                if (it.code == 0) {
                                    it.code = code
                                }
                                error.invoke(it)
                            }
                        } catch (e: Exception) {
                            // An exception from the mapper is reported through handleException
                            // instead of escaping to the caller.
                            handleException(e, error)
                        }
                    } else {
                        error.invoke(
                            ErrorMessage(
                                code,
                                code,
                                message
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                handleException(e, error)
            }
        }
    } ?: run {
        // With no body, handleServerError receives an empty Buffer and reports No content with the
        // status code, even when the status is a success.
        val code = response.code
        handleServerError(code, Buffer(), error)
    }
}

/**
 * Reports the exception and maps it to an [ErrorMessage] with a local error code.
 */
inline fun handleException(e: Exception, error: (ErrorMessage) -> Unit) {
    // The logger hook is optional. When it is unset, the exception is only converted and not
    // reported.
    LoggerDelegate.emitter?.invoke(e)
    // Order matters here. SocketTimeoutException is an InterruptedIOException, and both that and
    // UnknownHostException are IOExceptions, so the specific cases must come before IOException.
    // For example, a ConnectException falls to 600 and an IllegalStateException to -1.
    val code = when (e) {
        is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
        is UnknownHostException -> NO_INTERNET_CONNECTION
        is IOException -> IO_EXCEPTION
        else -> -1
    }
    // The message always embeds the code, such as Error code: 602, Message: timeout. A null
    // exception message becomes empty.
    error.invoke(
        ErrorMessage(
            code,
            code,
            "Error code: $code, Message: ${e.message ?: ""}"
        )
    )
}

/**
 * This is the same parsing as the failure branch of handleResponse, applied to an already open
 * source. Being inline, the error lambda is inlined at each call site rather than allocated.
 */
inline fun handleServerError(
    code: Int,
    bufferedSource: BufferedSource,
    error: (ErrorMessage) -> Unit
) {
    try {
        if (bufferedSource.exhausted()) {
            error.invoke(
                ErrorMessage(
                    code,
                    code,
                    "No content"
                )
            )
        } else {
            val message = bufferedSource.readUtf8()
            if (message.startsWith("{")) {
                try {
                    val errorMessage: ErrorMessage? = mapErrorMessage(code, message)
                    errorMessage?.let {
                        if (it.code == 0) {
                            it.code = code
                        }
                        error.invoke(it)
                    }
                } catch (e: Exception) {
                    handleException(e, error)
                }
            } else {
                error.invoke(
                    ErrorMessage(
                        code,
                        code,
                        message
                    )
                )
            }
        }
    } catch (e: Exception) {
        handleException(e, error)
    }
}

/**
 * Downloads [url] into [file], reporting progress in percent; [result] gets null on failure.
 */
fun download(
    okHttp: OkHttpClient,
    url: String,
    file: File,
    cancelHandler: (File) -> Boolean,
    progress: (Int) -> Unit,
    result: (File?) -> Unit
) {
    try {
        var request = Request.Builder().url(url).build()
        // The derived client shares the original's pool and settings. Zero means no limit in
        // OkHttp, so large files are not cut off by the caller's configured timeouts.
        var call = okHttp.newBuilder()
            .connectTimeout(0, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(0, TimeUnit.SECONDS)
            .callTimeout(0, TimeUnit.SECONDS)
            .build().newCall(request)
        val response = FirebasePerfOkHttpClient.execute(call)
        // A non-success status is a failure; every cancel return below ends without calling result.
        if (!response.isSuccessful) {
            response.close()
            result.invoke(null)
            return
        }
        // cancelHandler is polled before opening the file, after opening it, after each chunk and
        // after closing. A true return stops quietly and leaves whatever was already written in
        // the file.
        if (cancelHandler(file)) {
            response.close()
            return
        }
        val body = response.body
        if (body == null) {
            result.invoke(null)
            return
        } else {
            body.use { body ->
                val input = body.source()
                // contentLength is -1 when the server sends no length. That disables intermediate
                // progress below, so only 0 and the final 100 are reported.
                val length = body.contentLength().toFloat()
                // sink(false) truncates any existing file instead of appending to it.
                file.sink(false).buffer().use { output ->
                if (cancelHandler(file)) {
                    output.close()
                    return
                }
                var currentPercent = 0
                var totalRead = 0
                progress.invoke(currentPercent)
                val data = ByteArray(1024)
                var count = 0
                // Each step reads up to 1024 bytes. count is assigned inside the condition, so the
                // loop stops at the -1 end-of-stream marker.
                while (input.read(data).also { count = it } != -1) {
                    output.write(data, 0, count)
                    totalRead += count
                    if (cancelHandler(file)) {
                        output.close()
                        return
                    }
                    if (length > 0) {
                        // totalRead is divided by a Float, so this is float division. With a
                        // length of 2048, the first 1024-byte chunk gives 50, and progress fires
                        // with 50. Only increases are reported, so each percent is sent at most
                        // once.
                        val percent = totalRead / length * 100
                        val percentInt = percent.toInt()
                        if (percentInt > currentPercent) {
                            currentPercent = percentInt
                            progress.invoke(currentPercent)
                        }
                    }
                }
                output.flush()
                output.close()
                if (cancelHandler(file)) {
                    return
                }
                // This guarantees a final 100 when the length was unknown or truncation stopped
                // the count short of it.
                if (currentPercent != 100) {
                    progress.invoke(100)
                }
                result.invoke(file)
                }
            }
        }
    } catch (e: Exception) {
        // Any failure, including I/O errors while writing, is logged and reported as null. The
        // partial file is not deleted.
        LoggerDelegate.emitter?.invoke(e)
        result.invoke(null)
    }
}

/** Extension form of [download]: `client.download(url, destination, cancellation, progress, completion)`. */
@JvmName("downloadOn")
fun OkHttpClient.download(url: String, destination: File, cancellation: (File) -> Boolean, progress: (Int) -> Unit, completion: (File?) -> Unit) =
    download(this, url, destination, cancellation, progress, completion)
