/*
 * Logs the user out with an authorized GET to the logout endpoint, first handing an optional
 * listener to the client's retry interceptor. A normal reply and an HTTP 401 reply both end in
 * success, so error only sees other failures.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import okhttp3.OkHttpClient
import java.net.HttpURLConnection

fun logout(okHttpClient: OkHttpClient,
                baseUrl: String,
                userToken: String,
                listener: RetryListener? = null,
                success: () -> Unit,
                error: (ErrorMessage) -> Unit) {

    (okHttpClient.interceptors).filterIsInstance<RetryInterceptor>()
        .firstOrNull()?.apply {
            // The setter is called even when listener is null. A client without a
            // RetryInterceptor, such as one built with trustAll, skips this step and never uses
            // the listener.
            setRetryListener(listener)
        }

    get(
        okHttpClient,
        baseUrl.getUrlOf(Endpoint.LOGOUT),
        { _, _ ->
            success()
        },
        {
            // An already expired session counts as logged out
            if (it.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 means the server already rejects the token, which is the state a logout
                // aims for.
                success()
            } else {
                error(it)
            }
        },
        mapOf(
            "Authorization" to userToken.bearer()
        ))
}
