/*
 * Builds the JSON request bodies for an upload and sends the calls that create a task and reset a
 * task. createTaskOnServer either fetches credentials for an existing task or posts a new task.
 * Both it and resetTaskIfNeededRequest wrap their request in an error handler that calls attempt,
 * sleeps 5 s and sends the request again, up to a limit, before reporting error. State shared
 * across retries lives in local vars captured by the lambdas.
 */
package com.garmevex.dictate.rules.domain.request

import android.os.Build
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.JSON
import com.garmevex.dictate.rules.helper.getDeviceName
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun createFinishTaskJson(newTaskId: Int): RequestBody {
  // run returns the value of its last put, which is the JSONObject itself, so json is the built
  // object.
  val json = JSONObject().run {
    put("action", "reset")
    put("newTaskId", newTaskId)
  }
  return json.toString().toRequestBody(JSON)
}

fun createTaskJson(
  skipCredential: Boolean,
  priority: Int,
  authorGroupId: Int,
  documentTypeId: Int,
  subject: Subject?,
  uuid: String,
  format: String,
  duration: Long,
  size: Long
): RequestBody {
  val json = JSONObject().run {
    // skipCredential carries hasValidCredential from createTaskOnServer and is left out of the
    // JSON entirely when it is false.
    if (skipCredential) {
      put("skipCredential", true)
    }

    put("priority", priority)


    // documentTypeId is sent only together with a group, so authorGroupId -1 with documentTypeId 3
    // sends neither.
    if (authorGroupId >= 0) {
      put("authorGroupId", authorGroupId)
      if (documentTypeId >= 0) put("documentTypeId", documentTypeId)
    }

    subject?.let {
      // Joins the non-blank name parts with single spaces, so Ann, a blank middle name and Lee
      // give Ann Lee.
      val subjectName = StringBuilder(it.name).run {
        if (!it.middleName.isBlank()) append(" " + it.middleName)
        if (!it.lastName.isBlank()) append(" " + it.lastName)
        return@run this
      }
      put("subjectName", subjectName)
      put("subject_visit_id", it.alternativeId)
      put("vid", it.visitorId)
      put("date_birth", it.birth)
      if (it.orderId.isNotEmpty()) put("order_id", it.orderId)
    }

    put("properties", JSONObject().run {
      put("device", "android")
      put("deviceSDK", Build.VERSION.SDK_INT)
      put("deviceModel", getDeviceName())
      put("appVersionValue", 151L)
      put("appVersion", "1.17.3")
      put("fileNameOnDevice", uuid)
      put("audioFormat", format)
    })

    put("audioMeta", JSONObject().run {
      put("duration", duration)
      put("size", size)
      return@run this
    })

    return@run this
  }

  return json.toString().toRequestBody(JSON)
}

fun createTaskOnServer(
  okHttpClient: OkHttpClient,
  baseUrl: String,
  userToken: String,
  taskId: Int,
  priority: Int,
  groupId: Int,
  documentTypeId: Int,
  subject: Subject?,
  uuid: String,
  format: String,
  audioDuration: Long,
  audioSize: Long,
  hasValidCredential: Boolean,
  success: (Credential?, String, Int, Boolean) -> Unit,
  error: (ErrorMessage) -> Unit,
  attempt: (ErrorMessage) -> Unit
) {
  // buildParameters is called on each POST, so every retry gets a newly built RequestBody.
  fun buildParameters() = createTaskJson(hasValidCredential, priority, groupId, documentTypeId, subject, uuid, format, audioDuration, audioSize)
  val authorization = mapOf("Authorization" to bearer(userToken))

  // request sets this just before sending and successHandler reads it, so success reports which
  // branch produced the reply.
  var reusingToken = false
  val successHandler: (Int, BufferedSource) -> Unit = { _, data ->
    try {
      // A null mapping result or a mapping exception is reported through error.
      val credentialInfo = mapCredentialInfo(data) ?: throw IllegalStateException("Credential info is null")
      credentialInfo.let {
        // When an existing task is kept, any file name in the reply is cleared before success is
        // called.
        if (taskId > -1 && it.fileName.isNotEmpty()) it.fileName = ""
        success(it.credential, it.fileName, it.taskId, reusingToken)
      }
    } catch (e: Exception) {
      handleException(e, error)
    }
  }

  // An existing task only needs fresh credentials; otherwise a new task is created
  fun request(
    okHttpClient: OkHttpClient,
    baseUrl: String,
    successHandler: (Int, BufferedSource) -> Unit,
    authorization: Map<String, String>,
    buildParameters: () -> RequestBody,
    error: ((ErrorMessage) -> Unit)?
  ) {
    // errorHandler is declared null first so that its lambda can pass itself back in, and it is
    // assigned before any call reaches this point.
    if (error == null) return

    val requestKeepingTheTask = taskId > -1
    reusingToken = requestKeepingTheTask
    if (requestKeepingTheTask) {
      get(okHttpClient, getUrlOf(baseUrl, Endpoint.CREDENTIALS), successHandler, error, authorization)
    } else {
      post(okHttpClient, getUrlOf(baseUrl, Endpoint.TASKS), buildParameters(), successHandler, error, authorization)
    }
  }

  // count runs from 0 through 60 before the limit is reached, so there are at most 61 retries and
  // about 305 s of sleeping in all. A 401 ends the retries at once.
  var count = 0
  var errorHandler: ((ErrorMessage) -> Unit)? = null
  // Retries after 5 s while count is at most 60 and the error is not 401
  errorHandler = {
    if (count <= 60 && it.code != 401) {
      attempt(it)
      // Sleeps on whatever thread runs the error callback, blocking that thread for each retry.
      Thread.sleep(5000)
      count++
      request(okHttpClient, baseUrl, successHandler, authorization, ::buildParameters, errorHandler)
    } else {
      error(it)
    }
  }

  request(okHttpClient, baseUrl, successHandler, authorization, ::buildParameters, errorHandler)
}

@Throws(JSONException::class)
fun resetTaskIfNeededRequest(
  okHttpClient: OkHttpClient,
  baseUrl: String,
  taskId: Int,
  oldTaskId: Int,
  userToken: String,
  success: () -> Unit,
  error: (ErrorMessage) -> Unit,
  attempt: (ErrorMessage) -> Unit
) {
  // Counts retries across re-sends; errorHandler captures it and nothing resets it.
  var count = 0
  val authorization = mapOf("Authorization" to bearer(userToken))

  var errorHandler: ((ErrorMessage) -> Unit)? = null
  // Retries after 5 s while count is at most 60 and the error is not 401
  errorHandler = { errorMessage: ErrorMessage ->
    if (count <= 60 && errorMessage.code != 401) {
      attempt(errorMessage)
      Thread.sleep(5000)
      count += 1
      resetTaskIfNeededRun(errorHandler, okHttpClient, baseUrl, oldTaskId, taskId, authorization, success)
    } else {
      error(errorMessage)
    }
  }
  resetTaskIfNeededRun(errorHandler, okHttpClient, baseUrl, oldTaskId, taskId, authorization, success)
}

@Throws(JSONException::class)
private fun resetTaskIfNeededRun(
  error: ((ErrorMessage) -> Unit)?,
  okHttpClient: OkHttpClient,
  baseUrl: String,
  oldTaskId: Int,
  newTaskId: Int,
  authorization: Map<String, String>,
  success: () -> Unit
){
  if (error == null) return

  // Sends a PUT to the tasks URL suffixed with oldTaskId, for example .../12, with action reset
  // and newTaskId in the body. The reply body is ignored and only success is called.
  put(okHttpClient, "${getUrlOf(baseUrl, Endpoint.TASKS)}/$oldTaskId", createFinishTaskJson(newTaskId), { _, _ -> success() }, error, authorization)
}
