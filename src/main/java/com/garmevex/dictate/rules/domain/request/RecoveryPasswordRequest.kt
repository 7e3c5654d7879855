/*
 * Builds a JSON body for a password-recovery call and posts it to the recovery-account endpoint
 * through the shared post helper. The mapped response text goes to success, and any failure goes
 * to error.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapRecoveryPassword
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

fun createEmailRequestBody(email: String): RequestBody {
    val json = JSONObject().apply {
        put("email", email)
        put(
            "properties", JSONObject().apply {
                put("device", "android")
                // These device properties are fixed literals, so every recovery request carries
                // the same values.
                put("appVersionValue", 151L)
                put("appVersion", "1.17.3")
            }
        )
    }
    // The body is serialized with the helper's JSON media type, so the server receives one object
    // holding the email and a nested properties object.
    return json.toString().toRequestBody(JSON)
}

fun recoveryPassword(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    email: String,
    success: (String) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    post(
        okHttp = okHttpClient,
        url = getUrlOf(baseUrl, Endpoint.RECOVERY_ACCOUNT),
        requestBody = createEmailRequestBody(email),
        result = { _, json -> success.invoke(mapRecoveryPassword(json).orEmpty()) },
        error = error
    )
}
