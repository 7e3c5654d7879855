/*
 * Pairs a task id with a status string, compared by value.
 */
package com.garmevex.dictate.rules.domain.model.event

data class TaskTranscoded(
    val taskId: Int,
    val status: String
)
