/*
 * Builds an Audio from the mp3 and wav path strings of a JSON object, using an empty string for
 * either one when it is absent.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.Audio
import com.beust.klaxon.JsonObject

fun mapAudio(id: Int, jsonObject: JsonObject?): Audio {
    val mp3Path = jsonObject?.string("mp3") ?: ""
    val wavPath = jsonObject?.string("wav") ?: ""
    return Audio(id, mp3Path, wavPath)
}
