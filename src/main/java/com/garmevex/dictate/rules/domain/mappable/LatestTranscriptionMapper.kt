package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.LatestTranscription
import json.l_2

fun mapLatestTranscription(requestId: Int, jsonObject: l_2?): LatestTranscription? {
    // mergeFields is always built, with every field empty when the key is absent.
    return LatestTranscription(
        requestId = requestId,
        mergeFields = mapMergeFields(requestId, jsonObject?.n("mergeFields"))
    )
}
