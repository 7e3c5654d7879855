/*
 * Holds the default group and document type ids, both -1 when not given.
 */
package com.garmevex.dictate.rules.domain.model

class DefaultSettings(
    val defaultGroupId: Int = -1,
    val defaultDocumentTypeId: Int = -1
)
