package com.garmevex.dictate.rules.helper

/**
 * What happened to a task attachment in the list the view shows.
 */
enum class TaskAttachmentChange {
    INSERTED,
    UPDATED,
    REMOVED
}
