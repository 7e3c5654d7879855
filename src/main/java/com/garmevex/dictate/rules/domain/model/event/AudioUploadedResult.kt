/*
 * Wraps a single string id with value-based equality and copy.
 */
package com.garmevex.dictate.rules.domain.model.event

data class AudioUploadedResult (
    val id: String
)
