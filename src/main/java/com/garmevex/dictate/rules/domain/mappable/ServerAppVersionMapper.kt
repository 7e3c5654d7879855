/*
 * Maps a key/value JSON object to ServerAppVersion, using empty strings when the object or either
 * field is missing.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.model.ServerAppVersion

fun mapServerAppVersion(jsonObject: JsonObject?): ServerAppVersion {
  return ServerAppVersion(
    key = jsonObject?.string("key") ?: "",
    value = jsonObject?.string("value") ?: "",  )
}
