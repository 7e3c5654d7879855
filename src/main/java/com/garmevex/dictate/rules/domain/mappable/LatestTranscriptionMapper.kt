/*
 * Wraps the mergeFields object of a JSON response in a LatestTranscription keyed by requestId. A
 * missing object still yields merge fields whose values are all empty strings.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.LatestTranscription
import com.beust.klaxon.JsonObject

fun mapLatestTranscription(requestId: Int, jsonObject: JsonObject?): LatestTranscription? {
    return LatestTranscription(
        id = requestId,
        mergeFields = mapMergeFields(requestId, jsonObject?.obj("mergeFields"))
    )
}
