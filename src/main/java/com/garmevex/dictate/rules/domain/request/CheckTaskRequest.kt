/*
 * Asks the server about a set of tasks by posting their ids to the CHECK_TASKS endpoint with a
 * bearer-token header. createTaskIdsJson builds the body, and the answer is mapped to a TaskAction
 * that is handed to success when mapping yields one. Exceptions thrown while mapping or inside
 * success are logged and classified into an ErrorMessage. Failures reported by post reach error
 * directly.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapTaskAction
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.event.TaskAction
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
import org.json.JSONArray
import org.json.JSONObject

internal fun checkTasks(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    checkTranscoding: Boolean,
    tasksId: Array<Int>,
    success: (TaskAction) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    okHttpClient.post(
        baseUrl.getUrlOf(Endpoint.CHECK_TASKS),
        body = createTaskIdsJson(checkTranscoding, tasksId),
        success = { _, data ->
            try {
                val taskAction = mapTaskAction(data)
                taskAction?.let {
                    success.invoke(it)
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                // Order matters here: both timeout types are IOExceptions, so they must be matched
                // before the IOException branch.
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
        },
        error = error,
        headers = mapOf("Authorization" to userToken.bearer())
    )
}

/**
 * Example: checkTranscoding true with ids [3, 7] gives a body holding "checkTranscoding": true and
 * "tasksOnApp": [3, 7], with the ids in array order. An empty array still sends "tasksOnApp" as an
 * empty list.
 */
internal fun createTaskIdsJson(checkTranscoding: Boolean, tasksId: Array<Int>): RequestBody {
    val taskIdsJsonObject = JSONObject()
    val taskIdsJsonArray = JSONArray()
    taskIdsJsonObject.put("checkTranscoding", checkTranscoding)
    tasksId.forEach {
        taskIdsJsonArray.put(it)
    }
    taskIdsJsonObject.put(
        "tasksOnApp",
        taskIdsJsonArray
    )
    return taskIdsJsonObject.toString().toRequestBody(JSON)
}
