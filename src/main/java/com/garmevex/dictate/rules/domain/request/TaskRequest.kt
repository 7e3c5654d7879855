/*
 * Sends task-related HTTP requests with the client's get, post and put calls, each carrying an
 * Authorization header built by bearer from the user token. Read calls map the response body into
 * domain objects inside a try block, so a failed mapping reaches the caller's error callback with
 * a code chosen from the exception type. Write calls build small JSON bodies with the helpers here
 * and only forward success. Sending a document back posts the comment first, when there is one,
 * and only then puts the "previous" action. Adding a comment retries failed posts after a pause.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapListTask
import com.garmevex.dictate.rules.domain.mappable.mapListTaskHistory
import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.mappable.mapTaskDetail
import com.garmevex.dictate.rules.domain.mappable.mapTaskDetailToString
import com.garmevex.dictate.rules.domain.mappable.mapListTaskNotes
import com.garmevex.dictate.rules.domain.mappable.mapTaskNote
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource

import org.json.JSONObject
import org.threeten.bp.LocalDate

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun addTaskComment(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, taskId: Int, comment: String, date: Date?, success: (TaskNote) -> Unit, error: (ErrorMessage) -> Unit) {
    // An empty comment returns without sending anything and without calling either callback.
    if(comment.isEmpty()) return

    var count = 0
    // Declared as a var so the lambda assigned below can pass itself into the next request and
    // keep retrying.
    var errorHandler: (ErrorMessage) -> Unit = {}
    // The body is built once and reused by every retry, so all attempts carry the same taskId,
    // text and created_at value.
    val requestBody = createSendBackRequestBody(taskId, comment, date)
    // Retries the request after a pause unless the limit is reached or the user is unauthorized
    errorHandler = { errorMessage ->
        if(count <= ADD_TASK_RETRY_LIMIT && errorMessage.code != 401) {
            // This blocks, for five seconds, whichever thread delivers the error callback.
            Thread.sleep(5000L)
            // count starts at 0 and is checked before it grows, so retries run for count 0 through
            // 5: six retries and seven attempts before the error is passed on.
            count++
            addTaskCommentRequest(okHttpClient, baseUrl, requestBody, errorHandler, userToken, success)
        } else {
            // A 401 stops at once and is reported without a retry; otherwise the last failure is
            // reported once the limit is used up.
            error(errorMessage)
        }
    }

    addTaskCommentRequest(okHttpClient, baseUrl, requestBody, errorHandler, userToken, success)
}

/**
 * The reason text is sent under the key "text", and created_at is added only when a date is given.
 */
fun createSendBackRequestBody(taskId: Int, reason: String, date: Date?): RequestBody {
    val jsonBody = JSONObject()
    jsonBody.put("taskId", taskId)
    jsonBody.put("text", reason)
    if(date != null) {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state;
        // seconds are dropped, so 14:05:59 UTC is written as "T14:05Z".
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        jsonBody.put("created_at", formatter.format(date))
    }
    return jsonBody.toString().toRequestBody(JSON)
}

fun createTaskDetailRequestBody(taskDetail: TaskDetail): RequestBody {
    return mapTaskDetailToString(taskDetail).toRequestBody(JSON)
}

/**
 * JSONObject.put accepts the Int and String values used in this file, which get their JSON number
 * or string form.
 */
fun createTaskRequestBody(key: String, value: Any): RequestBody {
    val jsonBody = JSONObject()
    jsonBody.put(key, value)
    return jsonBody.toString().toRequestBody(JSON)
}

fun getAuthorTasks(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, success: (List<Task>) -> Unit, error: (ErrorMessage) -> Unit) {
    val urlString = getUrlOf(baseUrl, Endpoint.AUTHOR_TASKS)
    // Only exceptions raised while mapping the body, or inside success, go through the catch
    // below; request failures go straight to error.
    okHttpClient.get(urlString, success = { _, responseBody ->
        try {
            responseBody.let { success(mapListTask(it)) }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            // The order matters: SocketTimeoutException and UnknownHostException are both
            // IOExceptions, so the generic IOException branch must come last; any other exception,
            // such as a parse failure, gets -1.
            val code = when (e) {
                is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                is UnknownHostException -> NO_INTERNET_CONNECTION
                is IOException -> IO_EXCEPTION
                else -> -1
            }
            // The same code fills both numeric fields of ErrorMessage, and a missing exception
            // message becomes an empty string.
            error(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
        }
    }, error, mapOf("Authorization" to bearer(userToken)))
}

fun getTaskHistory(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, dateRange: ClosedRange<LocalDate>?, limit: Int, offset: Int, searchQuery: String, success: (TaskHistoryResult) -> Unit, error: (ErrorMessage) -> Unit) {

    okHttpClient.get(getTaskHistoryUrlString(baseUrl, dateRange, limit, offset, searchQuery), { _, responseBody ->
        try {
            // A null result from mapListTaskHistory makes !! throw, which reaches error with code
            // -1.
            responseBody.let { success(mapListTaskHistory(it)!!) }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            val code = when (e) {
                is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                is UnknownHostException -> NO_INTERNET_CONNECTION
                is IOException -> IO_EXCEPTION
                else -> -1
            }
            error(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
        }
    }, error, mapOf("Authorization" to bearer(userToken)))
}

fun getTaskHistoryUrlString(baseUrl: String, dateRange: ClosedRange<LocalDate>?, limit: Int, offset: Int, searchQuery: String): String {
    // The query is trimmed, and when blank the searchQuery parameter is left out entirely.
    val query = searchQuery.trim()
    // The !! throws if the base URL joined with the endpoint is not a valid HTTP URL.
    return with(getUrlOf(baseUrl, Endpoint.TASKS).toHttpUrlOrNull()!!.newBuilder()) {
        if(!query.isBlank()) {
            addQueryParameter("searchQuery", query)
        }
        // limit and offset are always sent as given, with no range check.
        addQueryParameter("limit", limit.toString())
        addQueryParameter("offset", offset.toString())
        dateRange?.let {
            // Month and day are not zero-padded, so month 3, day 5 is written as "-3-5" after the
            // year.
            val buildDate = { date: LocalDate -> "${date.year}-${date.monthValue}-${date.dayOfMonth}" }
            addQueryParameter("searchStart", buildDate(it.start))
            // The inclusive end of the range is sent as searchFinish.
            addQueryParameter("searchFinish", buildDate(it.endInclusive))
        }
        build().toString()
    }
}

fun getTasksNotes(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, taskId: Int, success: (List<TaskNote>) -> Unit, error: (ErrorMessage) -> Unit) {
    // The endpoint string is used as a format pattern with taskId as its only argument.
    val urlString = String.format(getUrlOf(baseUrl, Endpoint.TASK_NOTES), taskId)
    okHttpClient.get(urlString, success = { _, responseBody ->
        try {
            responseBody.let { success(mapListTaskNotes(it)) }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            val code = when (e) {
                is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                is UnknownHostException -> NO_INTERNET_CONNECTION
                is IOException -> IO_EXCEPTION
                else -> -1
            }
            error(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
        }
    }, error, mapOf("Authorization" to bearer(userToken)))
}

fun requestTaskDetail(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, taskId: Int, success: (TaskDetail) -> Unit, error: (ErrorMessage) -> Unit) {
    // The same endpoint pattern is used by updateTaskDetail, which writes the fields this call
    // reads.
    val urlString = String.format(getUrlOf(baseUrl, Endpoint.TASK_TRANSCRIPTION_FIELDS), taskId)
    okHttpClient.get(urlString, success = { _, responseBody ->
        try {
            // If mapTaskDetail returns null, the !! throws and error is called with code -1.
            responseBody.let { mapTaskDetail(it)!!.let { taskDetail ->
                success(taskDetail)
            } }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            val code = when (e) {
                is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                is UnknownHostException -> NO_INTERNET_CONNECTION
                is IOException -> IO_EXCEPTION
                else -> -1
            }
            error(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
        }
    }, error, mapOf("Authorization" to bearer(userToken)))
}

fun sendBackDocument(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, taskId: Int, comment: String, success: () -> Unit, error: (ErrorMessage) -> Unit) {
    if(comment.isEmpty()) {
        // With no comment, only the "previous" action is sent.
        sendBackDocumentSendActionPrevious(okHttpClient, baseUrl, taskId, error, userToken, success)
        return
    }
    // The comment is stamped with the current time.
    val requestBody = createSendBackRequestBody(taskId, comment, Date())
    // The action change is sent only after the comment post succeeds; if the post fails, error is
    // called and the task is left unchanged.
    okHttpClient.post(getUrlOf(baseUrl, Endpoint.ADD_TASK_COMMENT), requestBody, success = { _, _ ->
        sendBackDocumentSendActionPrevious(okHttpClient, baseUrl, taskId, error, userToken, success)
    }, error = error, mapOf("Authorization" to bearer(userToken)))
}

private fun sendBackDocumentSendActionPrevious(okHttpClient: OkHttpClient, baseUrl: String, taskId: Int, error: (ErrorMessage) -> Unit, userToken: String, success: () -> Unit) {
    // The task is addressed as the tasks endpoint followed by "/" and the taskId.
    val urlString = getUrlOf(baseUrl, Endpoint.TASKS) + "/" + taskId
    val requestBody = createTaskRequestBody("action", "previous")
    okHttpClient.put(urlString, requestBody, success = { _, _ ->
        success()
    }, error = error, mapOf("Authorization" to bearer(userToken)))
}

fun updateTask(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, taskId: Int, action: Int, updateType: Int, success: () -> Unit, error: (ErrorMessage) -> Unit) {
    // Only the APPROVAL type is handled; any other type throws here, before any request is made.
    if(updateType == UpdateTaskType.APPROVAL.value) {
        val urlString = getUrlOf(baseUrl, Endpoint.TASKS) + "/" + taskId
        // An action of 1 sends "next", and every other value sends "reject".
        val requestBody = createTaskRequestBody("action", if(action == 1) "next" else "reject")
        okHttpClient.put(urlString, requestBody, success = { _, _ ->
            success()
        }, error = error, mapOf("Authorization" to bearer(userToken)))
    } else {
        throw IllegalStateException("Invalid task update type")
    }
}

fun updateTaskDetail(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, taskId: Int, taskDetail: TaskDetail, success: () -> Unit, error: (ErrorMessage) -> Unit) {
    val urlString = String.format(getUrlOf(baseUrl, Endpoint.TASK_TRANSCRIPTION_FIELDS), taskId)
    // The task detail is turned into its JSON text before the request is sent.
    okHttpClient.put(urlString, createTaskDetailRequestBody(taskDetail), success = { _, _ ->
        try {
            // The try wraps only the caller's success callback, so an exception it throws is
            // reported through error with a code chosen from its type.
            success()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            val code = when (e) {
                is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                is UnknownHostException -> NO_INTERNET_CONNECTION
                is IOException -> IO_EXCEPTION
                else -> -1
            }
            error(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
        }
    }, error, mapOf("Authorization" to bearer(userToken)))
}

fun updateTaskPriority(okHttpClient: OkHttpClient, baseUrl: String, userToken: String, taskId: Int, priority: Int, success: () -> Unit, error: (ErrorMessage) -> Unit) {
    // The priority goes to a sub-path of the task, tasks/{taskId}/priority, and is sent with POST,
    // unlike the PUT used for actions.
    val urlString = "${getUrlOf(baseUrl, Endpoint.TASKS)}/$taskId/priority"
    val requestBody = createTaskRequestBody("priority", priority)
    okHttpClient.post(urlString, requestBody, success = { _, _ ->
        success()
    }, error = error, mapOf("Authorization" to bearer(userToken)))
}

/**
 * The success callback of a priority update: the answer's body is not read.
 */
fun updateTaskPriorityResponse(success: () -> Unit): (Int, BufferedSource) -> Unit = { _, _ -> success() }

private fun addTaskCommentRequest(okHttpClient: OkHttpClient, baseUrl: String, requestBody: RequestBody, errorHandler: (ErrorMessage) -> Unit, userToken: String, success: (TaskNote) -> Unit) {
    // An exception from mapTaskNote, or from !! when it returns null, is not caught here, so it
    // does not reach errorHandler and is not retried.
    okHttpClient.post(getUrlOf(baseUrl, Endpoint.ADD_TASK_COMMENT), requestBody, success = { _, responseBody ->
        success(mapTaskNote(responseBody)!!)
    }, errorHandler, mapOf("Authorization" to bearer(userToken)))
}

/**
 * The limit is compared with <=, so it allows six retries, not five.
 */
private const val ADD_TASK_RETRY_LIMIT = 5
