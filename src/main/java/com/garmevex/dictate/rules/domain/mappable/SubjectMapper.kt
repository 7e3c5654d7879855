/*
 * Parses a paged subject-list response into a ListCount of mapped rows and a count. mapListSubject
 * handles the empty-body and malformed cases, then hands each object row to mapSubjectJsonObject,
 * which flattens the subject_* fields into a Subject.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.interactor.subject.ListCount
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.Subject
import okio.BufferedSource

fun mapListSubject(bufferedSource: BufferedSource): ListCount {
  // An empty body is checked before parsing and yields count 0 with no rows.
  return if (bufferedSource.exhausted()) {
    ListCount(count = 0, rows = emptyList())
  } else {
    val jsonObject = parse(bufferedSource) as? JsonObject
    // Entries of rows that are not objects are skipped, so the list can be shorter than the JSON
    // array, and a missing rows array gives an empty list.
    val list = jsonObject?.array<Any?>("rows")
      ?.mapNotNull {
        (it as? JsonObject)?.let(::mapSubjectJsonObject)
      }
      ?: emptyList()
    // count is read from the JSON, not from the list size, so it can differ from rows.size, for
    // example count 137 with 20 rows.
    val count = jsonObject?.int("count") ?: 0
    ListCount(count = count, rows = list)
  }
}

/**
 * Non-object rows are dropped before this; missing strings become empty, admitDate may be null,
 * and custom is always false.
 */
fun mapSubjectJsonObject(jsonObject: JsonObject): Subject =
  Subject(name = jsonObject.string("subject_first_name") ?: "",
    middleName = jsonObject.string("subject_middle_name") ?: "",
    lastName = jsonObject.string("subject_last_name") ?: "",
    visitorId = jsonObject.string("subject_id") ?: "",
    birth = jsonObject.string("subject_dob") ?: "",
    alternativeId = jsonObject.string("subject_alternative_id") ?: "",
    orderId = jsonObject.string("order_id") ?: "",
    admitDate = jsonObject.date("admit_date"),
    prefix = jsonObject.string("subject_prefix") ?: "",
    subjectSex = jsonObject.string("subject_sex") ?: "",
    custom = false,
    patientStatus = jsonObject.string("patient_status") ?: "")
