/*
 * Copies the subject's name parts, id, date of birth and prefix from a JSON object into
 * MergeFields, passed after requestId in that order. The prefix becomes title, and any missing
 * field, or a null object, becomes an empty string.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.MergeFields
import com.beust.klaxon.JsonObject

fun mapMergeFields(requestId: Int, jsonObject: JsonObject?): MergeFields {
    val firstName = jsonObject?.string("subject_first_name") ?: ""
    val middleName = jsonObject?.string("subject_middle_name") ?: ""
    val lastName = jsonObject?.string("subject_last_name") ?: ""
    val recordId = jsonObject?.string("subject_id") ?: ""
    val dob = jsonObject?.string("subject_dob") ?: ""
    val title = jsonObject?.string("subject_prefix") ?: ""
    return MergeFields(
        requestId, firstName, middleName, lastName, recordId, dob, title
    )
}
