/*
 * Builds and sends the sign-in and EULA-acceptance requests with OkHttp and turns their answers
 * into callbacks. Each request call first hands an optional RetryListener to the client's
 * RetryInterceptor. It then posts a JSON body, built by createAuthRequestBody or
 * createAcceptEulaRequestBody, to the Endpoint URL derived from baseUrl. On a successful answer
 * the body is mapped with mapRequestUser: a mapped AuthContainer goes to success. A null result,
 * or any exception thrown by mapping or by success, becomes an ErrorMessage for error.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.mappable.mapRequestUser
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource
import org.json.JSONObject

internal fun auth(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    email: String,
    password: String,
    firebaseToken: String,
    mobileVerificationCode: String? = null,
    tryAnotherWay: Boolean = false,
    listener: RetryListener? = null,
    success: (AuthContainer) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // Hand the retry listener to the client's retry interceptor, if it has one
    okHttpClient.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()
        ?.setRetryListener(listener)
    // The caller's error goes straight to post, so it receives post's own failures as well as the
    // mapping failures raised in the success branch below.
    okHttpClient.post(
        url = baseUrl.getUrlOf(Endpoint.AUTH),
        body = createAuthRequestBody(
            email, password,
            firebaseToken,
            mobileVerificationCode,
            tryAnotherWay
        ),
        success = { _, data ->
            try {
                val container: AuthContainer? = mapRequestUser(data)
                if (container == null) {
                    error.invoke(ErrorMessage())
                } else {
                    // success runs inside the try, so an exception thrown by the caller's own
                    // handler also ends up in error.
                    success.invoke(container)
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                // SocketTimeoutException subclasses InterruptedIOException, and both are
                // IOExceptions. These branches must therefore stay above the IOException branch,
                // or timeouts would map to IO_EXCEPTION. Anything that is not an IOException gets
                // -1.
                val code = when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                    is UnknownHostException -> NO_INTERNET_CONNECTION
                    is IOException -> IO_EXCEPTION
                    else -> -1
                }
                // The same code fills httpCode and code. For IllegalStateException("bad") the
                // message reads "Error code: -1, Message: bad", and a null message leaves the text
                // after "Message: " empty.
                error.invoke(
                    ErrorMessage(
                        httpCode = code,
                        code = code,
                        message = "Error code: $code, Message: ${e.message.orEmpty()}"
                    )
                )
            }
        },
        error = error
    )
}

internal fun acceptEula(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    started: Boolean,
    userToken: String,
    listener: RetryListener? = null,
    success: (AuthContainer) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // Hand the retry listener to the client's retry interceptor, if it has one
    okHttpClient.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()
        ?.setRetryListener(listener)
    // The user token goes into an Authorization header through bearer(). The answer is handled by
    // acceptEulaCallback, which repeats auth's mapping and error translation.
    okHttpClient.post(
        url = baseUrl.getUrlOf(Endpoint.ACCEPT_EULA),
        body = createAcceptEulaRequestBody(started),
        headers = mapOf("Authorization" to userToken.bearer()),
        success = acceptEulaCallback(success, error),
        error = error
    )
}

/**
 * The success callback of the EULA request: maps the answer like [auth] and hands the
 * AuthContainer to success, or an ErrorMessage to error, also when mapping or success throws.
 */
internal fun acceptEulaCallback(
    success: (AuthContainer) -> Unit,
    error: (ErrorMessage) -> Unit
): (Int, BufferedSource) -> Unit = { _, data ->
    try {
        val container: AuthContainer? = mapRequestUser(data)
        if (container == null) {
            error.invoke(ErrorMessage())
        } else {
            success.invoke(container)
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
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
}

internal fun createAuthRequestBody(
    email: String, password: String,
    firebaseToken: String,
    mobileVerificationCode: String? = null,
    tryAnotherWay: Boolean = false,
): RequestBody {
    val postBody = JSONObject()
    postBody.put("email", email)
    postBody.put("password", password)
    if (firebaseToken.isNotEmpty()) {
        postBody.put("pushToken", firebaseToken)
    }
    postBody.put("deviceType", "android")
    mobileVerificationCode?.let {
        postBody.put("mobileVerificationCode", it)
    }
    if (tryAnotherWay) {
        postBody.put("tryAnotherWay", true)
    }
    return postBody.toString().toRequestBody(JSON)
}

/**
 * Wraps the flag in a single-key JSON object, so started true gives {"started":true}.
 */
internal fun createAcceptEulaRequestBody(started: Boolean): RequestBody {
    val postBody = JSONObject()
    postBody.put("started", started)
    return postBody.toString().toRequestBody(JSON)
}
