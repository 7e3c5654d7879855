/*
 * Builds an AuthContainer from a JSON body: the top-level object supplies the user, and its
 * userSettings object feeds both the per-user and the default settings mappers.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.event.RequestUser
import okio.BufferedSource

fun mapRequestUser(bufferedSource: BufferedSource): AuthContainer? {
  return (parse(bufferedSource) as? JsonObject)?.let {
    val user = mapRequestUserJsonObject(it)
    // Settings are keyed by the mapped user's id, so a missing userId passes -1 here.
    val settings = mapUserSettingsJsonObject(user.id, it.obj("userSettings"))
    val defaultSettings = mapDefaultSettingsJsonObject(it.obj("userSettings"))
    AuthContainer(requestUser = user, userSettings = settings, defaultSettings = defaultSettings)
  }
}

/**
 * Missing fields become -1 for the id and empty strings for token and userHash.
 */
private fun mapRequestUserJsonObject(jsonObject: JsonObject?): RequestUser =
  RequestUser(jsonObject?.int("userId") ?: -1,
    jsonObject?.string("token") ?: "",
    jsonObject?.string("userHash") ?: "")
