/*
 * Uploads task attachments one at a time. Every request becomes a TaskAttachmentQueue entry in a
 * first-in, first-out list, and uploadSerialIfNeeded hands the head of that list to the interactor
 * only while nothing is in flight. The interactor reports back through this class, which is its
 * Callback. Each terminal callback clears the in-flight slot and decrements the counter before
 * notifying the attached view, if one is set. checkPendingTaskAttachments reconciles temporary
 * files with stored records and re-queues pending tasks read from Realm.
 */
package com.garmevex.dictate.rules.presenter.task

import android.net.Uri
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentQueue
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.findAllTaskAttachments
import com.garmevex.dictate.rules.domain.repository.findPendingTaskAttachmentsUploadedTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

class TaskAttachmentUploadPresenterImpl(private val taskAttachmentUploadInteractor: TaskAttachmentUploadInteractor) :
    TaskAttachmentUploadPresenter, TaskAttachmentUploadInteractor.Callback {
    /**
     * Entries waiting to be uploaded, oldest first; removal always takes index 0.
     */
    private val queue = mutableListOf<TaskAttachmentQueue>()
    private var view: TaskAttachmentUploadPresenter.TaskAttachmentUploadView? = null
    /**
     * Entry handed to the interactor and not yet reported back; null means the next entry may
     * start.
     */
    private var uploading: TaskAttachmentQueue? = null
    /**
     * Incremented for each started upload and decremented on each terminal callback;
     * hasLocalPendingTaskAttachmentsToUpload reads it.
     */
    private var uploadingCounter = 0

    private fun notifyView(action: (TaskAttachmentUploadPresenter.TaskAttachmentUploadView) -> Unit) {
        view?.let(action)
    }

    /**
     * Starts at most one upload per call. With three queued entries only the first starts, and the
     * others wait until its callback calls this again.
     */
    private fun uploadSerialIfNeeded() {
        if (queue.isNotEmpty() && uploading == null) {
            uploadingCounter++
            uploading = queue.removeAt(0)
            taskAttachmentUploadInteractor.upload(uploading!!)
        }
    }

    override fun attachView(view: TaskAttachmentUploadPresenter.TaskAttachmentUploadView) {
        this.view = view
    }

    /**
     * Scans directory/tmp/attachments and the current user's attachment records and returns false
     * when both are empty. Otherwise it deletes files that have no record and reports whether any
     * pending task was re-queued.
     */
    override fun checkPendingTaskAttachments(directory: File): Boolean {
        val attachments = mutableListOf<String>()
        val attachmentsDirectory = File(directory, "tmp/attachments")
        if (attachmentsDirectory.exists()) {
            attachmentsDirectory.listFiles()?.map { it.name }?.let {
                attachments.addAll(it)
            }
        }

        val taskAttachments = mutableListOf<TaskAttachment>()
        // Records are copied out of Realm so they stay usable after the instance is closed below.
        val realm = Realm.getDefaultInstance()
        loadValidUser(realm)?.let { user ->
            findAllTaskAttachments(realm, user.id)
                .map { realm.copyFromRealm(it) }
                .let {
                    taskAttachments.addAll(it)
                }

        }
        realm.close()

        if (taskAttachments.isEmpty() && attachments.isEmpty()) {
            return false
        }

        // These are names of files in tmp/attachments that have no recorded attachment.
        val missingAttachments = mutableListOf<String>()
        for (attachment in attachments) {
            // Example: files a.jpg and b.jpg, with only a record named a.jpg, leave b.jpg as
            // missing, and it is deleted further down.
            if (taskAttachments.none { it.fileName == attachment }) {
                missingAttachments += attachment
            }
        }

        fun checkUpload(): Boolean {
            var found = false
            Realm.getDefaultInstance()?.use { realm ->
                loadValidUser(realm)?.let { user ->
                    findPendingTaskAttachmentsUploadedTaskQueue(realm, user.id)
                        .distinctBy { it.taskId }
                        .forEach {
                            found = true
                            upload(directory, it.taskId)
                        }
                }
            }
            return found
        }

        if (missingAttachments.isEmpty()) {
            return checkUpload()
        }

        missingAttachments.forEach {
            File(attachmentsDirectory, it).let { file ->
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        return checkUpload()
    }

    override fun hasLocalPendingTaskAttachmentsToUpload(): Boolean {
        // True while entries are waiting, or while an upload has started and not yet reported
        // back.
        return queue.isNotEmpty() || uploadingCounter > 0
    }

    /**
     * Unlike onError and onTaskAttachmentUploaded, this does not start the next queued entry; the
     * queue waits for another upload call.
     */
    override fun notifyInvalidToken() {
        uploadingCounter--
        uploading = null
        notifyView { it.notifyInvalidToken() }
    }

    override fun onError(errorMessage: ErrorMessage) {
        uploadingCounter--
        uploading = null
        notifyView { it.onError(errorMessage) }
        uploadSerialIfNeeded()
    }

    override fun onTaskAttachmentUploadStarted(taskAttachment: TaskAttachment) {
        notifyView { it.onTaskAttachmentUploadStarted(taskAttachment) }
    }

    override fun onTaskAttachmentUploaded(taskAttachment: TaskAttachment) {
        uploadingCounter--
        uploading = null
        notifyView { it.onTaskAttachmentUploaded(taskAttachment) }
        uploadSerialIfNeeded()
    }

    @Throws(FileNotFoundException::class)
    override fun openInputStream(uri: Uri): InputStream? {
        // Null when no view is attached.
        return view?.let { it.openInputStream(uri) }
    }

    override fun upload(
        directory: File,
        file: Uri,
        fileName: String?,
        taskId: Int,
        include: Boolean
    ) {
        // Setting the callback on each request makes this instance receive the interactor's
        // results.
        taskAttachmentUploadInteractor.callback = this
        val realm = Realm.getDefaultInstance()
        // Falls back to -1 when no valid user is stored.
        val userId = loadValidUser(realm)?.id ?: -1
        realm.close()
        TaskAttachmentQueue(
            userId,
            directory,
            file,
            fileName,
            taskId,
            include
        ).let {
            // This goes through queue and uploadSerialIfNeeded like other entries.
            queue.add(it)
            uploadSerialIfNeeded()
        }
    }

    override fun upload(directory: File, taskId: Int) {
        taskAttachmentUploadInteractor.callback = this

        try {
            val realm = Realm.getDefaultInstance()
            val taskQueue = getTaskQueue(realm, taskId)
            val userId = taskQueue?.userId ?: -1
            val taskAttachments = taskQueue?.taskAttachments?.run {
                realm.copyFromRealm(this).toList()
            } ?: emptyList()
            realm.close()
            taskAttachments.map { taskAttachment ->
                TaskAttachmentQueue(
                    userId = userId,
                    directory = directory,
                    file = null,
                    fileDisplayName = null,
                    taskId = taskAttachment.taskId,
                    include = taskAttachment.include,
                    taskAttachment = taskAttachment
                )
            }.forEach { item ->
                if (!queue.contains(item) && uploading != item) {
                    // An entry is not added again when it equals a queued entry or the in-flight
                    // one, so repeated calls for the same task do not queue it twice.
                    queue.add(item)
                }
            }
            uploadSerialIfNeeded()
        } catch (e: Exception) {
            // Any exception from reading Realm or from queueing goes to the logger emitter, when
            // one is set, instead of propagating.
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}
