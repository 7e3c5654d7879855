package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.AudioMeta
import json.l_2

fun mapAudioMeta(id: Int, jsonObject: l_2?): AudioMeta {
    // A null object or absent key gives a duration of 0.
    val duration = jsonObject?.m("duration") ?: 0
    return AudioMeta(id, duration)
}
