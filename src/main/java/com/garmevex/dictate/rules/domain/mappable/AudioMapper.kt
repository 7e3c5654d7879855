package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.Audio
import json.l_2

fun mapAudio(id: Int, jsonObject: l_2?): Audio {
    // A null object or absent key leaves that path as an empty string.
    val mp3Path = jsonObject?.q("mp3") ?: ""
    val wavPath = jsonObject?.q("wav") ?: ""
    return Audio(id, mp3Path, wavPath)
}
