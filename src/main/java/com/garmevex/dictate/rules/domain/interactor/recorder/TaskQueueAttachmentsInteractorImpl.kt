/*
 * Deletes one attachment of a queued task, or switches whether it is included, in Realm on a
 * background runner. deleteTaskAttachment and includeTaskAttachment store the target uuid, id and
 * mode in fields and then hand this same object to the runner. run later reads those fields, so a
 * second request made before run has read them replaces the first. Inside one transaction, run
 * looks up the task queue by uuid and the attachment by id, then deletes or updates it. Exceptions
 * caught inside run are only logged, and execute only configures the callback without starting any
 * work.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

import io.realm.Realm

import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

import java.io.File

class TaskQueueAttachmentsInteractorImpl(interactorExecutor: InteractorRunner, mainThread: TaskPoster, okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<TaskQueueAttachmentsInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, TaskQueueAttachmentsInteractor {

    private var uuid: String = ""

    private var id: Int = 0

    private var enabled: Boolean = false

    /**
     * Selects the branch taken in run: TYPE_DELETE removes the attachment and its file, and
     * TYPE_INCLUDE changes its include flag.
     */
    private var type: Int = TYPE_DELETE

    private var directory: File? = null

    companion object {
        const val TYPE_DELETE = 0
        const val TYPE_INCLUDE = 1
    }

    override fun deleteTaskAttachment(uuid: String, id: Int, directory: File) {
        this.uuid = uuid
        this.id = id
        this.enabled = false
        this.type = TYPE_DELETE
        this.directory = directory
        interactorExecutor.run(retry = false, task = this)
    }

    override fun includeTaskAttachment(uuid: String, id: Int, enabled: Boolean) {
        this.uuid = uuid
        this.id = id
        this.enabled = enabled
        this.type = TYPE_INCLUDE
        this.directory = null
        interactorExecutor.run(retry = false, task = this)
    }

    override fun run() {
        // This check sits outside the try block, so an empty uuid throws IllegalStateException out
        // of run instead of being logged.
        check(uuid.isNotEmpty())
        // The fields are copied into locals before the transaction so that the lambda works on one
        // consistent request.
        val id = this.id
        val enabled = this.enabled

        try {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                var taskAttachment: TaskAttachment? = null
                val taskQueue = getTaskQueue(realm, uuid)

                if (taskQueue != null) {
                    taskAttachment = taskQueue.taskAttachments?.find {
                        it.id == id
                    }
                }

                when (type) {
                    TYPE_DELETE -> {
                        // The attachment is null when no queue matches the uuid or no attachment
                        // has the id, and then nothing is changed.
                        taskAttachment?.run {
                            // The file name is read before deleteFromRealm, because a deleted
                            // Realm object can no longer be read.
                            directory?.deleteTaskAttachmentFile(fileName)
                            taskQueue?.taskAttachments?.remove(this)
                            deleteFromRealm()
                        }
                    }

                    TYPE_INCLUDE -> {
                        // Only attachments whose format is "pdf" are updated; for any other
                        // format, the request does nothing and reports nothing.
                        if (taskAttachment?.format == "pdf") {
                            taskAttachment?.include = enabled
                        }
                    }
                }

            }
            realm.close()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Only the callback is set here; the work starts from deleteTaskAttachment or
     * includeTaskAttachment.
     */
    override fun execute(callback: TaskQueueAttachmentsInteractor.Callback) {
        configCallback(callback)
    }
}
