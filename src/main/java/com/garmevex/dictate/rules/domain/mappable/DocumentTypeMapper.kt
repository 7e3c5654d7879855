/*
 * Maps JSON objects to DocumentType, defaulting to id 0, an empty title and old false. It also
 * maps a top-level array of such objects read from a BufferedSource.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DocumentType
import okio.BufferedSource
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject

fun mapDocumentType(jsonObject: JsonObject): DocumentType {
    return DocumentType(
        id = jsonObject.int("id") ?: 0,
        title = jsonObject.string("title") ?: "",
        old = jsonObject.boolean("old") ?: false,
    )
}

fun mapListDocumentType(bufferedSource: BufferedSource): List<DocumentType> {
    // When exhausted() is true, the result is empty and nothing is parsed.
    if (bufferedSource.exhausted()) return listOf()

    // Elements that are not objects are dropped, and a root that is not an array gives an empty
    // list.
    return (bufferedSource.parse() as? JsonArray<*>)
        ?.mapNotNull { (it as? JsonObject)?.let { mapDocumentType(it) } }
        ?: emptyList()
}
