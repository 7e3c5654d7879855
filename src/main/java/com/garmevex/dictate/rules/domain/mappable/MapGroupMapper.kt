/*
 * Parses a JSON array of groups from a BufferedSource into MapGroup values. Each value carries an
 * id, a name, a default template id and its nested document types, mapped through mapDocumentType.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.MapGroup
import okio.BufferedSource
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject

fun mapListMapGroup(bufferedSource: BufferedSource): List<MapGroup> {
    // When exhausted() is true, the result is empty and nothing is parsed.
    if (bufferedSource.exhausted()) return listOf()

    // The mapCredentialInfo called here is this file's private MapGroup mapper. Elements that are
    // not objects are skipped, and a root that is not an array gives an empty list.
    return (bufferedSource.parse() as? JsonArray<*>)
        ?.mapNotNull { (it as? JsonObject)?.let { mapCredentialInfo(it) } }
        ?: emptyList()
}

private fun mapCredentialInfo(jsonObject: JsonObject): MapGroup {
    // A missing id becomes 0, a missing name becomes empty, and a missing default_template_id
    // becomes 0.
    val id = jsonObject.int("id") ?: 0
    val name = jsonObject.string("name") ?: ""
    val defaultTemplateId = jsonObject.int("default_template_id") ?: 0
    val documentTypes = mapDocumentTypes(jsonObject.array<Any?>("documentTypes"))
    return MapGroup(id, name, defaultTemplateId, documentTypes)
}

private fun  mapDocumentTypes(jsonArray: JsonArray<*>?): List<DocumentType> {
    // Entries that are not objects are skipped, and a missing documentTypes array becomes an empty
    // list.
    return jsonArray?.mapNotNull { (it as? JsonObject)?.let { mapDocumentType(it) } } ?: emptyList()
}
