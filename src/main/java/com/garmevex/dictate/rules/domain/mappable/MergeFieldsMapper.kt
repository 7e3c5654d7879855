package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.MergeFields
import json.l_2

fun mapMergeFields(requestId: Int, jsonObject: l_2?): MergeFields {
    val firstName = jsonObject?.q("subject_first_name") ?: ""
    val middleName = jsonObject?.q("subject_middle_name") ?: ""
    val lastName = jsonObject?.q("subject_last_name") ?: ""
    val recordId = jsonObject?.q("subject_id") ?: ""
    val dob = jsonObject?.q("subject_dob") ?: ""
    // title comes from subject_prefix. Every absent field becomes an empty string.
    val title = jsonObject?.q("subject_prefix") ?: ""
    // The arguments are positional, so this order must match the MergeFields constructor.
    return MergeFields(
        requestId, firstName, middleName, lastName, recordId, dob, title
    )
}
