package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.MapGroup
import dd.e_2
import json.h_2
import json.l_2

fun mapListMapGroup(bufferedSource: e_2): List<MapGroup> {
    // When T() is true, the result is empty and nothing is parsed.
    if (bufferedSource.T()) return listOf()

    return (bufferedSource.parse() as? h_2<*>)
        ?.mapNotNull { (it as? l_2)?.let { mapCredentialInfo(it) } }
        ?: emptyList()
}

private fun mapCredentialInfo(jsonObject: l_2): MapGroup {
    val id = jsonObject.m("id") ?: 0
    val name = jsonObject.q("name") ?: ""
    // An absent default template gives 0 here, not -1 as in DefaultSettings.
    val defaultTemplateId = jsonObject.m("default_template_id") ?: 0
    val documentTypes = mapDocumentTypes(jsonObject.a("documentTypes"))
    return MapGroup(id, name, defaultTemplateId, documentTypes)
}

private fun  mapDocumentTypes(jsonArray: h_2<*>?): List<DocumentType> {
    // Non-object elements are dropped, and a missing array gives an empty list.
    return jsonArray?.mapNotNull { (it as? l_2)?.let { mapDocumentType(it) } } ?: emptyList()
}
