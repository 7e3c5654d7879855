package com.garmevex.dictate.rules.domain.model

/**
 * Upload state of a note draft, stored in TaskNoteDraft.status.
 */
enum class TaskNoteDraftStatus(val value: Int) {
    UPLOADING(0),
    UPLOADED(1),
    ERROR(2)
}
