/*
 * Builds a filtered, paged GET request for the subjects endpoint, sends it with a bearer token
 * through the shared get helper, and parses the response body into a ListCount that is handed to
 * success. Parsing failures are logged and turned into an ErrorMessage according to the exception
 * type, while transport failures go straight to error.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.subject.ListCount
import com.garmevex.dictate.rules.domain.mappable.mapListSubject
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date

fun syncSubject(okHttpClient: OkHttpClient, baseUrl: String, searchQuery: String, searchLimit: Int, searchPage: Int, allSubjects: Boolean, date: Date?, listType: String, userToken: String, success: (ListCount) -> Unit, error: (ErrorMessage) -> Unit) {
  // An unparseable base URL makes the !! throw here, before any request is sent and outside the
  // catch below.
  val httpBuilder = getUrlOf(baseUrl, Endpoint.SUBJECTS).toHttpUrlOrNull()!!.newBuilder()
  httpBuilder.addQueryParameter("searchLimit", searchLimit.toString())
  httpBuilder.addQueryParameter("searchPage", searchPage.toString())
  httpBuilder.addQueryParameter("allSubjects", allSubjects.toString())

  if (searchQuery.isNotEmpty()) httpBuilder.addQueryParameter("searchQuery", searchQuery)
  // The date is sent as epoch milliseconds, so a Date one second past the epoch gives date=1000.
  if (date != null) httpBuilder.addQueryParameter("date", date.time.toString())
  if (listType.isNotEmpty()) httpBuilder.addQueryParameter("listType", listType)
  val url = httpBuilder.build().toString()

  get(okHttpClient, url, { _, data ->
    try {
      val listCount = mapListSubject(data)
      success(listCount)
    } catch (e: Exception) {
      LoggerDelegate.emitter?.invoke(e)
      val code = when {
        // Order matters here: SocketTimeoutException and UnknownHostException are both
        // IOExceptions, so they must be matched before the generic IOException branch.
        e is SocketTimeoutException || e is InterruptedIOException -> TIMEOUT
        e is UnknownHostException -> NO_INTERNET_CONNECTION
        e is IOException -> IO_EXCEPTION
        else -> -1
      }

      error(ErrorMessage(
        code = code,
        httpCode = code,
        message = "Error code: $code, Message: ${e.message ?: ""}"
      ))
    }
  }, error, mapOf("Authorization" to bearer(userToken)))
}
