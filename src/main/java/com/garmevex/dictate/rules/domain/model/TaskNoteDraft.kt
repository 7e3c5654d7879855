/*
 * Stores a note draft in Realm with its status, author, task, text and creation time. New drafts
 * default to the UPLOADING status, -1 ids and the current time. equals and hashCode both cover all
 * six fields, so they stay consistent with each other.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class TaskNoteDraft(
    id: Int = -1,
    status: Int = TaskNoteDraftStatus.UPLOADING.value,
    userId: Int = -1,
    taskId: Int = -1,
    content: String = "",
    createdAt: Date = Date()
) : RealmObject() {

    @PrimaryKey var id = id
    var status = status
    var userId = userId
    var taskId = taskId
    var content = content
    var createdAt = createdAt

    /**
     * A draft is equal to a copy only if every field matches, so changing its status, for example,
     * makes it unequal to its earlier copy.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskNoteDraft) return false
        if (id != other.id) return false
        if (status != other.status) return false
        if (userId != other.userId) return false
        if (taskId != other.taskId) return false
        if (content != other.content) return false
        if (createdAt != other.createdAt) return false
        return true
    }

    /**
     * Combines the fields with multiplier 31 and lets Int overflow wrap. With id 1 and status 0,
     * the result after two steps is 31.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + status
        result = 31 * result + userId
        result = 31 * result + taskId
        result = 31 * result + content.hashCode()
        result = 31 * result + createdAt.hashCode()
        return result
    }
}
