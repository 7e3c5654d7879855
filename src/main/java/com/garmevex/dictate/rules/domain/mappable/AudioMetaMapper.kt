/*
 * Builds an AudioMeta whose duration is the integer duration field converted to Double, or 0.0
 * when it is absent.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.AudioMeta
import com.beust.klaxon.JsonObject

fun mapAudioMeta(id: Int, jsonObject: JsonObject?): AudioMeta {
    val duration = jsonObject?.int("duration") ?: 0
    return AudioMeta(id, duration.toDouble())
}
