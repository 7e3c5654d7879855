/*
 * Deletes one task queue by uuid. After directory and uuid are set and execute is called, run
 * deletes the uuid's audio data from the directory, deletes each attachment file listed on the
 * queue, calls deleteTask for the uuid and posts taskQueueDeleted on the main thread. An exception
 * while deleting audio is only logged, and the remaining steps still run.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteAudioData
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.repository.deleteTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue

import io.realm.Realm

import java.io.File

import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster
import taskexecutor.Interactor

class DeleteTaskQueueInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster
) : InteractorImpl<DeleteTaskQueueInteractor.Callback>(interactorExecutor, mainThread),
    Interactor, DeleteTaskQueueInteractor {
    private fun notifyTaskQueueDeleted() {
        mainThread.post {
            callback?.taskQueueDeleted()
        }
    }

    /**
     * Both default to empty and should be set before execute.
     */
    private var _directory: String = ""
    private var _uuid: String = ""

    override var directory: String
        get() = _directory
        set(value) {
            _directory = value
        }

    override var uuid: String
        get() = _uuid
        set(value) {
            _uuid = value
        }

    override fun run() {
        try {
            File(_directory).deleteAudioData(_uuid)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.let { it(e) }
        }
        // Delete attachments
        val file = File(_directory)
        val realm = Realm.getDefaultInstance()
        // Attachment file names are read from the queue before deleteTask removes its records.
        val taskQueue = getTaskQueue(realm, uuid)
        taskQueue?.let {
            it.taskAttachments?.let { taList ->
                    for (ta in taList) {
                        file.deleteTaskAttachmentFile(ta.fileName)
                    }
            }
        }
        // The Realm instance is closed before deleteTask, which receives only the uuid.
        realm.close()
        deleteTask(_uuid)
        // Posted even when no queue was found for the uuid.
        notifyTaskQueueDeleted()
    }

    override fun execute(callback: DeleteTaskQueueInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(false, this)
    }
}
