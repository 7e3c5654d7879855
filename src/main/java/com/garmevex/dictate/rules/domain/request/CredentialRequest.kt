/*
 * Re-reads the user's credential with a bearer-authorized GET to the CREDENTIALS endpoint and maps
 * the answer straight to a Credential with mapCredential. A non-null result is passed to success.
 * Unlike createCredential, exceptions thrown while mapping or in success are only printed and not
 * passed to error, so error is reached only through failures reported by get.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapCredential
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import okhttp3.OkHttpClient

internal fun refreshCredential(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    success: (Credential) -> Unit,
    error: (ErrorMessage) -> Unit,
) {
    okHttpClient.get(
        baseUrl.getUrlOf(Endpoint.CREDENTIALS),
        success = { _, data ->
            try {
                val credential: Credential? = mapCredential(data)
                credential?.let {
                    success.invoke(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        },
        error = error,
        headers = mapOf("Authorization" to userToken.bearer())
    )
}
