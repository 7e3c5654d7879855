package com.garmevex.dictate.rules.helper

/**
 * Which field an update of a task queue or of the user settings changes.
 */
enum class FieldType {
    GROUP,
    DOCUMENT_TYPE,
    PRIORITY,
    NOTE,
    UPLOAD_STATUS,
    INSERT_ATTACHMENT,
    REMOVE_ATTACHMENT
}
