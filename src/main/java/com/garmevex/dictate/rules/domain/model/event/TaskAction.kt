package com.garmevex.dictate.rules.domain.model.event

/**
 * copy() reuses the same arrays, yet the copy is still not equal to its source.
 */
data class TaskAction(
    val tasksToReset: Array<Int>,
    val tasksToDelete: Array<Int>,
    val tasksToBackup: Array<Int>,
    val tasksTranscoded: Array<TaskTranscoded>
) {
    // Identity-based equality, as arrays are not compared by content
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
