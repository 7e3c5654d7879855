/*
 * Defines the contract for the draft screen. The presenter holds the draft tasks, changes their
 * priority, checks task queues for layers, mixes recordings for upload and deletes queues. The
 * view reports readiness, its file directory and Opus complexity, and receives load, mix and
 * deletion events.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.View
import io.realm.RealmResults

interface DraftPresenter {

    fun attachView(view: DraftView)
    fun destroy()
    fun pause()
    fun resume()
    fun getTask(index: Int): Task?
    val tasks: RealmResults<Task>?
    fun updateTaskPriority(index: Int, priority: Int)
    /**
     * index selects a row of getTasks(); its task queue is found by the task's uuid.
     */
    fun taskQueueHasLayers(index: Int): Boolean
    /**
     * The two remove flags are handed unchanged to the mixing interactor, and mix progress comes
     * back through the onRecordingMix callbacks.
     */
    fun mixAudioToUpload(index: Int, removeTask: Boolean, removeTaskQueue: Boolean)
    fun deleteTask(task : Task)

    interface DraftView : View {

        fun opusComplexity(): OpusComplexity
        fun showNoUser(noUser: Boolean)
        fun onTasksLoaded()
        fun onTasksEmpty()
        fun onRecordingMixStarted(uuid: String)
        fun onRecordingMixError(taskId: Int)
        fun onRecordingMixedToUpload(uuid: String)
        fun onTaskQueueDeleted()
        fun getFileDir(): String
    }
}
