/*
 * Builds JSON request bodies for user-settings, email-verification and password-reset calls and
 * sends each one through the client's post extension with a bearer Authorization header built from
 * the user token. Each call returns its outcome through the caller's success and error callbacks.
 * getUserSettings first attaches the optional retry listener to the client's retry interceptor,
 * then parses one response string into a user, settings, app version and optional default
 * settings. The update call parses only settings, and the email and password calls ignore the
 * response body.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapAppVersion
import com.garmevex.dictate.rules.domain.mappable.mapDefaultSettings
import com.garmevex.dictate.rules.domain.mappable.mapUser
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.AppVersion
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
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
import org.json.JSONObject

/**
 * Retrieve the User Settings Details
 */
fun getUserSettings(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    onStart: Boolean,
    userId: Int,
    userToken: String,
    pushToken: String,
    appName: String,
    appVersionValue: String,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    rooted: Boolean = false,
    systemVersion: String,
    listener: RetryListener? = null,
    success: (User, UserSettings, AppVersion, DefaultSettings?) -> Unit,
    error: (ErrorMessage) -> Unit,
) {
    // Only the first RetryInterceptor in the client's interceptor list receives the listener. If
    // the client has none, nothing is set. A null listener is still passed on when an interceptor
    // exists.
    okHttpClient
        .interceptors
        .mapNotNull { it as? RetryInterceptor }
        .firstOrNull()?.setRetryListener(listener)

    val requestBody = createUserSettingsRequestBody(
        onStart, appName, appVersionValue, pushToken, deviceStatus, dataSize, rooted, systemVersion
    )
    okHttpClient.post(
        url = getUrlOf(baseUrl, Endpoint.USER_SETTINGS),
        body = requestBody,
        success = { _, body ->
            try {
                // The body is read once into a string, and every mapper below parses that same
                // string.
                val jsonResponse = body.readUtf8()
                val user = mapUser(userId, jsonResponse)
                val userSettings = mapUserSettings(userId, jsonResponse)
                val appVersionInfo = mapAppVersion(jsonResponse)
                val defaultSettings = mapDefaultSettings(jsonResponse)
                // User, settings and app version are required, and any null makes check throw
                // IllegalStateException, which the catch below reports as code -1. Default
                // settings may be null and are passed on as they are.
                check(user != null && userSettings != null && appVersionInfo != null) {
                    "UserSettings or AppVersion is null, aborting " +
                            "UserSettingsRequest"
                }
                // This call is inside the try, so an exception thrown by the caller's success
                // callback is also caught and turned into an error callback.
                success(user, userSettings, appVersionInfo, defaultSettings)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)

                // Order matters here. SocketTimeoutException extends InterruptedIOException, and
                // both it and UnknownHostException extend IOException, so testing IOException
                // first would hide the timeout and no-connection cases. For example, an
                // UnknownHostException maps to NO_INTERNET_CONNECTION, and a JSON parse failure
                // maps to -1.
                val errorCode = when {
                    e is SocketTimeoutException || e is InterruptedIOException -> TIMEOUT
                    e is UnknownHostException -> NO_INTERNET_CONNECTION
                    e is IOException -> IO_EXCEPTION
                    else -> -1
                }
                // The same code fills both numeric fields, and a null exception message becomes an
                // empty string in the text.
                error(ErrorMessage(errorCode, errorCode,
                    "Error code: $errorCode, Message: ${e.message ?: ""}"))
            }
        },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * Create the JSON RequestBody
 */
fun createUserSettingsRequestBody(
    onStart: Boolean,
    appName: String,
    appVersionValue: String,
    pushToken: String,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    rooted: Boolean,
    systemVersion: String
): RequestBody {
    val requestBody = JSONObject().apply {
        put("appName", appName)
        // The version is prefixed with the platform, so "3.2" is sent as "android-3.2".
        put("appVersion", "android-$appVersionValue")
        put("systemVersion", systemVersion)

        // An empty push token leaves the key out instead of sending an empty value.
        if (pushToken.isNotEmpty()) {
            put("pushToken", pushToken)
        }

        // Only the INVALID status is reported. Every other status leaves the key out.
        if (deviceStatus == DeviceStatus.INVALID) {
            put("deviceStatus", "invalid")
        }

        // The onStart and rooted flags are sent only when true, so false is never written.
        if (onStart) {
            put("onStart", true)
        }

        if (rooted) {
            put("rooted", true)
        }

        // A negative data size is omitted, while zero is still sent.
        if (dataSize >= 0L) {
            put("dataSize", dataSize)
        }
    }

    return requestBody.toString().toRequestBody(JSON)
}

/**
 * Update the User Settings Details
 */
fun updateUserSettings(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    pushNotification: Boolean?,
    defaultGroupId: Int,
    defaultTemplateId: Int,
    appName: String,
    appVersionValue: String,
    pushToken: String?,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    systemVersion: String,
    success: (UserSettings) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val requestBody = createUpdateUserSettingsRequestBody(
        pushNotification, defaultGroupId, defaultTemplateId, appName, appVersionValue, pushToken,
        deviceStatus, dataSize, systemVersion
    )
    // The settings are mapped with -1 as the user id. If mapping returns null, the !! throws
    // inside the success lambda, and nothing in this function catches it.
    okHttpClient.post(
        url = getUrlOf(baseUrl, Endpoint.USER_SETTINGS),
        body = requestBody,
        success = { _, body ->
            val userSettings = mapUserSettings(-1, body.readUtf8())
            success(userSettings!!)
        },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * Create the JSON RequestBody
 */
fun createUpdateUserSettingsRequestBody(
    pushNotification: Boolean?,
    defaultGroupId: Int,
    defaultTemplateId: Int,
    appName: String,
    appVersionValue: String,
    pushToken: String?,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    systemVersion: String
): RequestBody {
    val requestBody = JSONObject().apply {
        if (pushNotification != null) {
            put("pushNotification", pushNotification)
        }

        // The template id is nested under the group check, so it is sent only with a group id. For
        // example, group -1 and template 5 send neither key, while group 2 and template -1 send
        // only the group.
        if (defaultGroupId >= 0) {
            put("defaultGroupId", defaultGroupId)

            if (defaultTemplateId >= 0) {
                put("defaultTemplateId", defaultTemplateId)
            }
        }

        put("appName", appName)
        put("appVersion", "android-$appVersionValue")
        put("systemVersion", systemVersion)

        // A null or empty push token is omitted.
        if (!(pushToken.isNullOrEmpty())) {
            put("pushToken", pushToken)
        }

        if (deviceStatus == DeviceStatus.INVALID) {
            put("deviceStatus", "invalid")
        }

        if (dataSize >= 0L) {
            put("dataSize", dataSize)
        }
    }

    return requestBody.toString().toRequestBody(JSON)
}

/**
 * Verify the User's Email
 */
fun updateUserContactEmail(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    contactEmail: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // This body and the skip body below go to the same VERIFY_EMAIL endpoint and differ only in
    // carrying userEmail instead of skipEmail.
    val requestBody = JSONObject().apply {
        put("userId", userId)
        put("userEmail", contactEmail)
    }.toString().toRequestBody(JSON)
    // The response body is ignored, and success receives no data.
    okHttpClient.post(
        url = getUrlOf(baseUrl, Endpoint.VERIFY_EMAIL),
        body = requestBody,
        success = { _, _ -> success() },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * Skip the Verify of the User's Email
 */
fun skipUserContactEmail(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // Sends skipEmail as true together with the user id, but no email address.
    val requestBody = JSONObject().apply {
        put("userId", userId)
        put("skipEmail", true)
    }.toString().toRequestBody(JSON)
    okHttpClient.post(
        url = getUrlOf(baseUrl, Endpoint.VERIFY_EMAIL),
        body = requestBody,
        success = { _, _ -> success() },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * Reset a User's Password
 */
fun resetUserPassword(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    userId: Int,
    currentPassword: String,
    newPassword: String,
    verifyPassword: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // The user id is not part of this body. It is carried in the URL.
    val requestBody = JSONObject().apply {
        put("currentPassword", currentPassword)
        put("newPassword", newPassword)
        put("verifyPassword", verifyPassword)
    }.toString().toRequestBody(JSON)
    // The URL returned for RESET_PASSWORD is used as a format pattern with userId as its only
    // argument, so it must contain a matching placeholder.
    okHttpClient.post(
        url = String.format(getUrlOf(baseUrl, Endpoint.RESET_PASSWORD), userId),
        body = requestBody,
        success = { _, _ -> success() },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}
