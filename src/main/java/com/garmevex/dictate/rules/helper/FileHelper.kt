/*
 * Builds file names for recorded layers and master files, each requiring a non-empty input.
 */
package com.garmevex.dictate.rules.helper

fun clearDate(date: String): String {
    // Dashes and colons become underscores and dots are dropped, so "a-b:c.d" becomes "a_b_cd".
    return date.replace("-", "_").replace(":", "_").replace(".", "")
}

fun nameOfLayer(id: Int, date: String): String {
    // The blank check applies after cleaning, so an input of only dots is rejected.
    clearDate(date).let { cleared ->
        require(cleared.isNotBlank()) { "nameOfLayer date/value cannot be blank" }
        require(id >= 0) { "nameOfLayer id cannot be negative" }

        return "${cleared}_${id}.pcm"
    }
}

fun nameOfMasterFile(uuid: String): String {
    require(!uuid.isEmpty()) { "nameOfMasterFile date cannot be blank" }
    return "${uuid}_master.wav"
}

fun nameOfMasterFileOgg(uuid: String): String {
    require(!uuid.isEmpty()) { "nameOfMasterFile date cannot be blank" }
    return "${uuid}_master.ogg"
}

fun nameOfMasterFileOpus(uuid: String): String {
    require(!uuid.isEmpty()) { "nameOfMasterFile date cannot be blank" }
    return "${uuid}_master.opus"
}
