package com.garmevex.dictate.rules.domain.model

/**
 * Upload state of a task attachment, stored in TaskAttachment.uploadStatus.
 */
enum class TaskAttachmentUploadStatus(val value: Int) {
    UPLOADED(0),
    UPLOADING(1),
    ERROR(2)
}
