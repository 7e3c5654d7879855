@file:JvmName("TaskDetailKt")

package com.garmevex.dictate.rules.domain.model

import android.os.Parcel

// Reads a map written by writeStringMap: a key array followed by a value array of the same order
internal fun Parcel.readStringMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val keys = this.createStringArray()!!
    val values = this.createStringArray()
    keys.forEachIndexed { index, key -> map[key] = values!![index] }
    return map
}

internal fun Parcel.writeStringMap(map: Map<String, String>) {
    // Keys and values come from the same map, so indices line up. For example, {a=1, b=2} writes
    // [a, b], then [1, 2].
    this.writeStringArray(map.keys.toTypedArray())
    this.writeStringArray(map.values.toTypedArray())
}
