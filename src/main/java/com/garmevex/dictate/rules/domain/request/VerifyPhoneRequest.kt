package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Skip added carrier's phone number requires user authentication and the userId
 *
 * @param okHttpClient The `OkHttpClient` instance that will be used to carry out the API call.
 * @param baseUrl The base URL for the API, which will be used to construct the request URL.
 * @param userToken The token of the user making the request. This will be included in the request header
 * @param userId The id of the user whose phone verification is skipped
 * @param success() -> Unit Callback function to execute upon successful API call
 * @param error(ErrorMessage) -> Unit Callback function to execute upon failed API call
 */
fun requestSkipVerifyPhoneRequest(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit,
) =
    post(
        okHttp = okHttpClient,
        url = baseUrl.getUrlOf(Endpoint.VERIFY_PHONE).format(userId),
        requestBody = skipVerifyPhoneRequestBody(),
        result = { _, _ -> success() },
        error = error,
        headers = mapOf(Pair("Authorization", userToken.bearer())),
    )

/**
 * Requests for a verification code to be sent to a country code and a phone number that will be associated
 * to this user
 *
 * @param okHttpClient The `OkHttpClient` instance that will be used to carry out the API call.
 * @param baseUrl The base URL for the API, which will be used to construct the request URL.
 * @param userToken The token of the user making the request. This will be included in the request header
 * @param userId The id of the user whose phone is verified
 * @param countryCode The country code for the phone number
 * @param phoneNumber The phone number without country code
 * @param success() -> Unit Callback function to execute upon successful API call
 * @param error(ErrorMessage) -> Unit Callback function to execute upon failed API call
 */
fun requestVerificationCodeRequest(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    countryCode: String,
    phoneNumber: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit,
) =
    post(
        okHttp = okHttpClient,
        url = baseUrl.getUrlOf(Endpoint.VERIFY_PHONE).format(userId),
        requestBody =
            verifyPhoneRequestBody(
                countryCode,
                phoneNumber,
                verificationCode = null,
            ),
        result = { _, _ -> success() },
        error = error,
        headers = mapOf(Pair("Authorization", userToken.bearer())),
    )

/**
 * Constructs the request body for skipping the phone verification
 *
 * @return RequestBody
 */
fun skipVerifyPhoneRequestBody(): RequestBody {
    val jsonBodyObject: JSONObject =
        JSONObject().apply {
            put("skipPhone", true)
        }

    return jsonBodyObject.toString().toRequestBody(JSON)
}

/**
 * Verifies the phone number of the user by sending the country code and phone number along with
 * the mobile verification code received.
 *
 * @param okHttpClient The `OkHttpClient` instance that will be used to carry out the API call.
 * @param baseUrl The base URL for the API, which will be used to construct the request URL.
 * @param userToken The token of the user making the request. This will be included in the request header
 * @param userId The id of the user whose phone is verified
 * @param countryCode The country code for the phone number
 * @param phoneNumber The phone number without country code
 * @param verificationCode The verification as a string received to the shared phone number
 * @param success() -> Unit Callback function to execute upon successful API call
 * @param error(ErrorMessage) -> Unit Callback function to execute upon failed API call
 */
fun verifyPhoneRequest(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    countryCode: String,
    phoneNumber: String,
    verificationCode: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit,
) =
    post(
        okHttp = okHttpClient,
        url = baseUrl.getUrlOf(Endpoint.VERIFY_PHONE).format(userId),
        requestBody =
            verifyPhoneRequestBody(
                countryCode,
                phoneNumber,
                verificationCode,
            ),
        result = { _, _ -> success() },
        error = error,
        headers = mapOf(Pair("Authorization", userToken.bearer())),
    )

/**
 * This function constructs the request body for the "request verification code" and "verify user phone" operations.
 *
 * @param countryCode The country code for the phone number
 * @param phoneNumber The phone number without country code
 * @param verificationCode Maybe. The verification code that was sent to the entered phone number
 * @return RequestBody
 */
fun verifyPhoneRequestBody(
    countryCode: String,
    phoneNumber: String,
    verificationCode: String?,
): RequestBody {
    val prefixedCountryCode = if (!countryCode.startsWith("+")) "+" + countryCode else countryCode

    val jsonBodyObject: JSONObject =
        JSONObject().apply {
            put("countryCode", prefixedCountryCode)
            put("phone", phoneNumber)
            verificationCode?.let { put("mobileVerificationCode", verificationCode) }
            put("skipPhone", verificationCode != null)
        }

    return jsonBodyObject.toString().toRequestBody(JSON)
}
