package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON
import okio.BufferedSink
import okhttp3.OkHttpClient
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject

/**
 * skipping the signature requires user authentication and the userId
 *
 * @param okHttpClient The `OkHttpClient` instance that will be used to carry out the API call.
 * @param baseUrl The base URL for the API, which will be used to construct the request URL.
 * @param userToken The token of the user making the request. This will be included in the request header
 * @param userId The id for the user who we want to skip/replace their signature
 * @param success() -> Unit Callback function to execute upon successful API call
 * @param error(ErrorMessage) -> Unit Callback function to execute upon failed API call
 */
fun skipUserSignature(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit,
) =
    post(
        okHttpClient,
        baseUrl.getUrlOf(Endpoint.REPLACE_SIGNATURE),
        skipUserSignatureRequestBody(userId),
        { _, _ -> success() },
        error,
        mapOf(Pair("Authorization", userToken.bearer())),
    )

/**
 * This function constructs the request body for the "skip user signature" operation.
 * It also excludes the signature from the request.
 *
 * @param userId The id for the user who we want to skip/replace their signature
 * @return RequestBody
 */
fun skipUserSignatureRequestBody(userId: Int): RequestBody {
    val jsonBodyObject: JSONObject =
        JSONObject().apply {
            put("userId", userId)
            put("skipSignature", true)
        }

    return jsonBodyObject.toString().toRequestBody(JSON)
}

/**
 * Replaces the signature of the user with the image data supplied by [fetch]
 *
 * @param okHttpClient The `OkHttpClient` instance that will be used to carry out the API call.
 * @param baseUrl The base URL for the API, which will be used to construct the request URL.
 * @param userToken The token of the user making the request. This will be included in the request header
 * @param userId The id for the user who we want to skip/replace their signature
 * @param fetch A lambda that takes a callback to fetch the data. This lambda should invoke its callback with a chunk of base64 encoded image data and the number of bytes to use from it.
 * @param success() -> Unit Callback function to execute upon successful API call
 * @param error(ErrorMessage) -> Unit Callback function to execute upon failed API call
 */
fun updateUserSignature(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    fetch: (callback: (data: ByteArray, bytesRead: Int) -> Unit) -> Unit,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit,
) {
    post(
        okHttpClient,
        baseUrl.getUrlOf(Endpoint.REPLACE_SIGNATURE),
        updateUserSignatureRequestBody(linkedMapOf("userId" to userId, "signature" to null), fetch),
        { _, _ -> success() },
        error,
        mapOf(Pair("Authorization", userToken.bearer())),
    )
}

/**
 * This function constructs the request body for the "update user signature" operation.
 *
 * @param jsonKeyValue A `LinkedHashMap` object containing a set of key-value pairs of type `Map<String, Any?>`. Exactly one of the values must be null; its key receives the image data.
 * @param fetch A lambda that takes a callback to fetch the data. This lambda should invoke its callback with a chunk of base64 encoded image data and the number of bytes to use from it.
 * @return RequestBody
 */
fun updateUserSignatureRequestBody(jsonKeyValue: LinkedHashMap<String, Any?>, fetch: (callback: (data: ByteArray, bytesRead: Int) -> Unit) -> Unit): RequestBody {
    return UserSignatureRequestBody(jsonKeyValue, fetch)
}

private class UserSignatureRequestBody(private val jsonKeyValue: LinkedHashMap<String, Any?>, private val fetch: (callback: (data: ByteArray, bytesRead: Int) -> Unit) -> Unit) : RequestBody() {
    private fun escape(str: String): String {
        return str.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\b", "\\b")
            .replace("\u000C", "\\f")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }

    override fun contentType(): MediaType {
        return "application/json; charset=utf-8".toMediaType()
    }

    override fun writeTo(sink: BufferedSink) {
        if (jsonKeyValue.isEmpty()) return
        val jsonItems =
            jsonKeyValue.entries.filter { it.value != null }.map {
                JSONObject().put(it.key, it.value).toString().replace("{", "").replace("}", "")
            }
        // write start of json
        sink.writeUtf8("{")

        // write key value pairs except with null values
        jsonItems.forEach { jsonItem ->
            sink.writeUtf8(jsonItem)
            sink.writeUtf8(",")
        }

        // last pair should be to the key whose value is supposed to be null (signature)
        val keyWithNullValue = jsonKeyValue.filter { it.value == null }
        require(keyWithNullValue.size <= 1) { "Multiple null fields not supported" }

        sink.writeUtf8("\"${keyWithNullValue.entries.first().key}\":\"")
        // this prefix goes here!
        sink.writeUtf8("data:image/png;base64,")
        // write encoded data
        fetch { data, bytesRead ->
            sink.writeUtf8(escape(String(data, 0, bytesRead)))
        }
        // write end of json
        sink.writeUtf8("\"}")
    }
}
