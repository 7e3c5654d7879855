package com.garmevex.dictate.rules.domain.model

/**
 * Names of the TaskQueue fields whose changes the recorder shows (as an ObjectChangeSet names them).
 */
enum class TaskQueueFields(val value: String) {
    PATIENT("subject"),
    PRIORITY("priority"),
    GROUP("group"),
    DOCUMENT_TYPE("documentType"),
    NOTE("note"),
    TASK_ATTACHMENTS("taskAttachments")
}
