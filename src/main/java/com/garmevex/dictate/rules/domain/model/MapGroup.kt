/*
 * Holds group data with a plain, nullable List of document types and has no Realm or Parcel
 * support.
 */
package com.garmevex.dictate.rules.domain.model

class MapGroup(
        var id: Int,
        var name: String,
        var defaultTemplateId: Int,
        var documentTypes: List<DocumentType>?
)
