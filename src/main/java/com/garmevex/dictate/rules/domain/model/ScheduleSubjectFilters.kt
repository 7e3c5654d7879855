/*
 * Mutable holder for an optional date, list type and patient type, all null by default.
 */
package com.garmevex.dictate.rules.domain.model

import java.util.Date

data class ScheduleSubjectFilters (
  var date: Date? = null,
  var listType: String? = null,
  var patientType: PatientType? = null
) {}
