/*
 * Wraps the task-attachment HTTP calls: creating, listing, deleting, toggling inclusion of, and
 * preparing the download of attachments. Each public function builds a JSON body or URL and calls
 * the shared post, get or put helper with a bearer Authorization header. Results come back only
 * through the success and error callbacks. Create, list and prepare-download wrap their request in
 * a self-referencing error handler that sleeps five seconds and resends, until a count limit is
 * passed or a 401 arrives, and then passes the error on. Delete and toggle send once and pass
 * failures straight through.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapDownloadRequestResult
import com.garmevex.dictate.rules.domain.mappable.mapListTaskAttachments
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DownloadRequestResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON
import okio.BufferedSource
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.beust.klaxon.JsonObject
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The handler checks count before incrementing, so failures at count 0 through 20 each trigger a
 * retry: 21 retries, 22 requests in all. prepareDownloadTaskAttachmentFile shares this limit.
 */
private const val CREATE_TASK_ATTACHMENT_RETRY_LIMIT = 20

fun createTaskAttachment(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    taskAttachment: TaskAttachment,
    success: (attachmentId: Int, skipUpload: Boolean) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val body = createTaskAttachmentBody(taskAttachment)

    var count = 0
    // Declared as a var with a placeholder so the lambda assigned next can pass itself on each
    // resend. The lambda captures the variable, so by the time it runs it points at itself.
    var errorHandler: (ErrorMessage) -> Unit = {}
    // Retries every 5 seconds until the limit is passed or the token is rejected (401).
    errorHandler = { err ->
        if (count <= CREATE_TASK_ATTACHMENT_RETRY_LIMIT && err.code != 401) {
            // Blocks whichever thread the request helper calls errorHandler on, for five seconds
            // per retry.
            Thread.sleep(5_000)
            count++
            createTaskAttachmentRequest(
                okHttpClient,
                baseUrl,
                body,
                errorHandler,
                userToken,
                error,
                success
            )
        } else {
            error(err)
        }
    }

    // Transport failures go to errorHandler and so enter the retry loop. Failures found while
    // reading a reply go to error and are reported at once, without a retry.
    createTaskAttachmentRequest(
        okHttpClient,
        baseUrl,
        body,
        errorHandler,
        userToken,
        error,
        success
    )
}

private fun createTaskAttachmentRequest(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    body: RequestBody,
    errorHandler: (ErrorMessage) -> Unit,
    userToken: String,
    error: (ErrorMessage) -> Unit,
    success: (attachmentId: Int, skipUpload: Boolean) -> Unit
) {
    val url = getUrlOf(baseUrl, Endpoint.CREATE_TASK_ATTACHMENTS)
    // The first argument, the status code, is ignored. Only the body decides between success and
    // error.
    val onSuccessHandler: (Int, BufferedSource) -> Unit = { _, ok ->
        val response = parse(ok) as? JsonObject
        if (response == null) {
            error(ErrorMessage.DEFAULT)
        } else {
            // A missing id becomes -1, and -1 sends the call to the error path.
            val attachmentId = response.int("id") ?: -1
            if (attachmentId == -1) {
                error(ErrorMessage.DEFAULT)
            } else {
                // An absent skipUpload counts as false.
                val skipUpload = response.boolean("skipUpload") ?: false
                success(attachmentId, skipUpload)
            }
        }
    }

    post(
        okHttpClient,
        url,
        body,
        onSuccessHandler,
        errorHandler,
        mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * lastModified and md5 are added only when present. The other four fields are always sent.
 */
fun createTaskAttachmentBody(taskAttachment: TaskAttachment): RequestBody {
    val body = JSONObject()
    body.put("name", taskAttachment.originalFileName)
    body.put("fileName", taskAttachment.fileName)
    body.put("taskId", taskAttachment.taskId)
    body.put("format", taskAttachment.format)
    body.put("include", taskAttachment.include)
    taskAttachment.lastModified?.let { lastModifiedDate ->
        val simpleDateFormatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US).also {
                it.timeZone = TimeZone.getTimeZone("UTC")
            }
        body.put("lastModified", simpleDateFormatter.format(lastModifiedDate))
    }
    // An empty hash is left out of the body rather than sent as an empty string.
    if (taskAttachment.fileMd5.isNotEmpty()) {
        body.put("md5", taskAttachment.fileMd5)
    }
    return body.toString().toRequestBody(JSON)
}

fun deleteTaskAttachment(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    taskAttachment: TaskAttachment,
    userToken: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val body = deleteTaskAttachmentRequestBody(taskAttachment)
    val url = getUrlOf(baseUrl, Endpoint.DELETE_TASK_ATTACHMENTS)
    // A single attempt. The reply body is ignored, and any failure goes straight to error.
    post(
        okHttpClient,
        url,
        body,
        { _, _ ->
            success()
        },
        error,
        mapOf("Authorization" to bearer(userToken))
    )
}

private fun deleteTaskAttachmentRequestBody(taskAttachment: TaskAttachment): RequestBody {
    val body = JSONObject()
    body.put("taskId", taskAttachment.taskId)
    body.put("attachmentId", taskAttachment.id)
    return body.toString().toRequestBody(JSON)
}

/**
 * Public, unlike the create limit. With the same check-then-increment order it allows 6 retries,
 * so 7 requests in all.
 */
const val GET_TASK_ATTACHMENT_LIMIT = 5

fun getTaskAttachments(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    taskId: Int,
    success: (attachments: List<TaskAttachment>) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    var count = 0
    var errorHandler: (ErrorMessage) -> Unit = {}
    // The request function gets no separate error callback, so every failure it reports passes
    // through this retry path.
    errorHandler = { err ->
        if (count <= GET_TASK_ATTACHMENT_LIMIT && err.code != 401) {
            Thread.sleep(5_000)
            count++
            getTaskAttachmentsRequest(
                okHttpClient,
                baseUrl,
                taskId,
                errorHandler,
                userToken,
                success
            )
        } else {
            error(err)
        }
    }
    getTaskAttachmentsRequest(
        okHttpClient,
        baseUrl,
        taskId,
        errorHandler,
        userToken,
        success
    )
}

private fun getTaskAttachmentsRequest(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    taskId: Int,
    errorHandler: (ErrorMessage) -> Unit,
    userToken: String,
    success: (attachments: List<TaskAttachment>) -> Unit
) {
    // The endpoint string is used as a format pattern, with taskId substituted into it.
    val url = String.format(getUrlOf(baseUrl, Endpoint.TASK_ATTACHMENTS), taskId)
    get(
        okHttpClient,
        url,
        { _, ok ->
            success(mapListTaskAttachments(ok, taskId))
        },
        errorHandler,
        mapOf("Authorization" to bearer(userToken))
    )
}

fun prepareDownloadTaskAttachmentFile(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    userToken: String,
    taskAttachment: TaskAttachment,
    success: (DownloadRequestResult) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val body = prepareDownloadTaskAttachmentFileBody(taskAttachment)

    var count = 0
    var errorHandler: (ErrorMessage) -> Unit = {}
    // This uses the create limit, so up to 22 requests are made. The same body instance is resent
    // each time.
    errorHandler = { err ->
        if (count <= CREATE_TASK_ATTACHMENT_RETRY_LIMIT && err.code != 401) {
            Thread.sleep(5_000)
            count++
            prepareDownloadTaskAttachmentFileRequest(
                okHttpClient,
                baseUrl,
                body,
                errorHandler,
                userToken,
                success,
                error
            )
        } else {
            error(err)
        }
    }

    prepareDownloadTaskAttachmentFileRequest(
        okHttpClient,
        baseUrl,
        body,
        errorHandler,
        userToken,
        success,
        error
    )

}

private fun prepareDownloadTaskAttachmentFileRequest(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    body: RequestBody,
    errorHandler: (ErrorMessage) -> Unit,
    userToken: String,
    success: (DownloadRequestResult) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val url = getUrlOf(baseUrl, Endpoint.DOWNLOAD_TASK_ATTACHMENT)
    post(
        okHttpClient,
        url,
        body,
        { _, ok ->
            val result = mapDownloadRequestResult(ok)
            // A reply that maps to nothing is reported once through error and is not retried.
            if (result == null) {
                error(ErrorMessage.DEFAULT)
            } else {
                success(result)
            }
        },
        errorHandler,
        mapOf("Authorization" to bearer(userToken))
    )
}

/**
 * The download is identified by the attachment and task ids only.
 */
fun prepareDownloadTaskAttachmentFileBody(taskAttachment: TaskAttachment): RequestBody {
    val body = JSONObject()
    body.put("attachmentId", taskAttachment.id)
    body.put("taskId", taskAttachment.taskId)
    return body.toString().toRequestBody(JSON)
}

fun toggleIncludeTaskAttachment(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    taskAttachment: TaskAttachment,
    userToken: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // The body carries the include value exactly as held on the attachment. Nothing here flips it.
    val body = toggleIncludeTaskAttachmentRequestBody(taskAttachment)
    val url = getUrlOf(baseUrl, Endpoint.TOGGLE_INCLUDE_TASK_ATTACHMENTS)
    // PUT, a single attempt. The reply body is ignored.
    put(
        okHttpClient,
        url,
        body,
        { _, _ ->
            success()
        },
        error,
        mapOf("Authorization" to bearer(userToken))
    )
}

private fun toggleIncludeTaskAttachmentRequestBody(taskAttachment: TaskAttachment): RequestBody {
    val body = JSONObject()
    body.put("taskId", taskAttachment.taskId)
    body.put("attachmentId", taskAttachment.id)
    body.put("include", taskAttachment.include)
    return body.toString().toRequestBody(JSON)
}
