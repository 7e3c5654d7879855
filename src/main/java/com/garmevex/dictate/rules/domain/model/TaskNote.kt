/*
 * Represents a task note in memory, built directly or from a stored draft.
 */
package com.garmevex.dictate.rules.domain.model

import java.util.Date

class TaskNote(
    var id: Int = -1,
    var content: String = "",
    var user: TaskNoteUser? = null,
    var createdAt: Date? = null,
    var draft: TaskNoteDraft? = null
) {
    /**
     * Defaults to -1 until a caller assigns a position.
     */
    var position: Int = -1

    /**
     * The user is built only from the draft's userId, and the note keeps a reference to the draft
     * itself.
     */
    constructor(draft: TaskNoteDraft) : this(
        draft.id,
        draft.content,
        TaskNoteUser(draft.userId),
        draft.createdAt,
        draft
    )
}
