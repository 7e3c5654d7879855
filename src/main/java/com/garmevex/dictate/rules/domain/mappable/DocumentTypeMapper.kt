package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DocumentType
import dd.e_2
import json.h_2
import json.l_2

/**
 * Absent keys give 0, an empty title and false.
 */
fun mapDocumentType(jsonObject: l_2): DocumentType {
    return DocumentType(
        id = jsonObject.m("id") ?: 0,
        title = jsonObject.q("title") ?: "",
        old = jsonObject.b("old") ?: false,
    )
}

fun mapListDocumentType(bufferedSource: e_2): List<DocumentType> {
    // When T() is true, the result is empty and nothing is parsed.
    if (bufferedSource.T()) return listOf()

    return (bufferedSource.parse() as? h_2<*>)
        ?.mapNotNull { (it as? l_2)?.let { mapDocumentType(it) } }
        ?: emptyList()
}
