package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import io.realm.Realm

/**
 * Collects the ids of tasks that still need a transcoding check, each id once (as insertOrUpdateTasks
 * does with its own list).
 */
class AddTranscodingId(private val transcodingIds: MutableList<Int>) : (Int) -> Unit {
    override fun invoke(id: Int) {
        if (!transcodingIds.contains(id)) {
            transcodingIds.add(id)
        }
    }
}

/**
 * Stores the server's tasks of a user: a task already stored keeps its local state (updateOldTask); a
 * new one is given to the user and, when NEW, reported to addTranscodingId, else counted as uploaded.
 * offlineUpdatesTasksAppend (tasks changed on the device) are stored after them as they are. realm and
 * editTimestamp are kept as the caller gives them (its only caller passes -1); nothing here reads
 * editTimestamp.
 */
class InsertOrUpdateTasksTransaction(
    private val realm: Realm,
    private val userId: Int,
    private val offlineUpdatesTasksAppend: List<Task>,
    private val tasks: List<Task>,
    private val editTimestamp: Long,
    private val addTranscodingId: AddTranscodingId,
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        for (task in tasks) {
            task.audio?.id = task.id
            task.audioMeta?.id = task.id
            val oldTask = queryTaskOfId(realm, task.id)
            if (oldTask == null) {
                task.userId = userId
                if (task.status == TaskStatus.NEW.value) addTranscodingId(task.id)
                else task.uploadStatus = UploadStatus.UPLOADED.value
            } else {
                updateOldTask(task, oldTask, -1, addTranscodingId)
            }
        }
        realm.insertOrUpdate(tasks + offlineUpdatesTasksAppend)
    }
}
