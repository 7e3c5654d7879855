/*
 * Reads a response body and returns null for an empty source or for JSON that is not an object,
 * otherwise the msg text or, if that is absent, message.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import okio.BufferedSource

fun mapRecoveryPassword(bufferedSource: BufferedSource): String? {
  // An empty body is caught before parsing, so parse never sees an empty source here.
  return if (bufferedSource.exhausted()) {
    null
  } else {
    (parse(bufferedSource) as? JsonObject)
      ?.also(::println)
      ?.let { it.string("msg") ?: it.string("message") }
  }
}
