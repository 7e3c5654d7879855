/*
 * Pairs a list of tasks with a separate total count.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.Task

data class TaskHistoryResult(
  val tasks: List<Task>,
  val totalCount: Int
)
