/*
 * Uploads one queued task attachment on the interactor executor. upload() stores the queue and
 * schedules run(). run() reads the valid user's token through Realm and converts the queue into a
 * TaskAttachmentFile. If no MD5 is stored yet, it copies the source content into the local file
 * and hashes it on the way. It then registers the attachment with the server and, unless the
 * server reports it already uploaded, sends the file to S3. Every callback is posted through
 * mainThread. Success deletes the local file and the stored upload record; failures mark the
 * upload as errored and report an error.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.attachments.UploadTaskAttachmentS3
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.deleteTaskAttachmentForUploadId
import com.garmevex.dictate.rules.domain.repository.fileNameForTaskAttachment
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateTaskAttachmentError
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createTaskAttachment
import com.garmevex.dictate.rules.helper.TaskAttachmentFile
import com.garmevex.dictate.rules.helper.convert
import com.garmevex.dictate.rules.helper.toHexString
import io.realm.Realm
import okio.buffer
import okio.sink
import okio.source
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.security.MessageDigest

class TaskAttachmentUploadInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<TaskAttachmentUploadInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, TaskAttachmentUploadInteractor {

    /**
     * Set by upload() just before run() is scheduled. While it is null, run() stops after the
     * token check and reports nothing.
     */
    private var taskAttachmentQueue: TaskAttachmentQueue? = null

    fun notifyError(error: ErrorMessage) {
        mainThread.post {
            callback?.onError(error)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskAttachmentUploadStarted(taskAttachment: TaskAttachment) {
        mainThread.post {
            callback?.onTaskAttachmentUploadStarted(taskAttachment)
        }
    }

    fun notifyTaskAttachmentUploaded(taskAttachment: TaskAttachment) {
        mainThread.post {
            callback?.onTaskAttachmentUploaded(taskAttachment)
        }
    }

    /**
     * Only registers the callback; the work starts when upload() is called.
     */
    override fun execute(callback: TaskAttachmentUploadInteractor.Callback) {
        configCallback(callback)
    }

    override fun run() {
        val realm = Realm.getDefaultInstance()

        val user: User? = loadValidUser(realm)

        var token: String = user?.token ?: ""

        // The Realm instance is closed as soon as the token has been read, so it is not held open
        // during the copy and the network calls.
        realm.close()

        // Covers both a missing valid user and a user with a blank token; either way no copy or
        // request is made.
        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }

        when {
            this.okHttpClientManager != null -> this.okHttpClientManager?.let { okHttpClientManager ->
                when {
                    this.taskAttachmentQueue != null -> {
                        this.taskAttachmentQueue?.run {
                            // Locks on the queue object, so runs that share the same queue
                            // instance take turns through the copy and the registration call.
                            synchronized(this) {
                                // A failed conversion throws out of run() without any callback
                                // notification.
                                val taskAttachmentFile: TaskAttachmentFile = this.convert() ?: throw IllegalStateException("Failed to convert TaskAttachmentQueue into TaskAttachmentFile")

                                this@TaskAttachmentUploadInteractorImpl.notifyTaskAttachmentUploadStarted(taskAttachmentFile.taskAttachment)

                                // Copy the attachment into its local file and compute the MD5 while doing so
                                if (taskAttachmentFile.taskAttachment.fileMd5.isEmpty()) {
                                    // An empty fileMd5 means the content has not been copied and
                                    // hashed yet. When a hash is already stored, the copy is
                                    // skipped and the existing local file and hash are used as
                                    // they are.
                                    val taskAttachment = taskAttachmentFile.taskAttachment
                                    val uri = taskAttachmentFile.file ?: throw IllegalStateException("Tried to write a file without temp URI")
                                    // Reads in 1 MiB chunks. Each chunk is written and hashed in
                                    // the same order, so the digest covers exactly the bytes that
                                    // end up in the local file.
                                    val buffer = ByteArray(1024 * 1024)
                                    val digest = MessageDigest.getInstance("MD5")

                                    try {
                                        // If there is no callback or no stream, nothing can be
                                        // copied and the copy counts as failed.
                                        this@TaskAttachmentUploadInteractorImpl.callback?.openInputStream(uri)?.use { inputStream ->
                                            val from = inputStream.source().buffer()
                                            taskAttachmentFile.localFile.sink().buffer().use { to ->
                                                while (!from.exhausted()) {
                                                    val read = from.read(buffer)
                                                    // Only positive counts are written and hashed; the
                                                    // loop itself ends when the source reports it is
                                                    // exhausted.
                                                    if (read > 0) {
                                                        to.write(buffer, 0, read)
                                                        digest.update(buffer, 0, read)
                                                    }
                                                }
                                                from.close()
                                                to.close()
                                            }
                                        } ?: throw IllegalStateException("Could not open the attachment input stream")

                                    } catch (exception: Exception) {
                                        // Copy errors mark the attachment as failed and stop this
                                        // run, so no partial file is registered.
                                        LoggerDelegate.emitter?.invoke(exception)
                                        // Any exception from opening, reading or writing,
                                        // including a missing callback or stream, marks this
                                        // uploadId as errored.
                                        updateTaskAttachmentError(taskAttachment.uploadId)
                                        this@TaskAttachmentUploadInteractorImpl.notifyError(ErrorMessage.DEFAULT)
                                        // Returns from run() itself, leaving the synchronized
                                        // block, so the attachment is never registered after a
                                        // failed copy.
                                        return
                                    }

                                    // The hex MD5 is stored on the attachment, where both the
                                    // registration request and the S3 upload read it.
                                    taskAttachment.fileMd5 = digest.digest().toHexString()
                                }

                                // On success the server returns the attachment id and whether it
                                // already has the file. A failure forwards the server's
                                // ErrorMessage unchanged, without the 401 handling used when
                                // attachments are loaded.
                                createTaskAttachment(okHttpClientManager.instance, okHttpClientManager.baseUrl, token, taskAttachmentFile.taskAttachment, { taskAttachmentId, alreadyUploaded ->
                                    taskAttachmentFile.taskAttachment.id = taskAttachmentId

                                    // Shared by the already-uploaded and the freshly uploaded
                                    // paths. It looks up the file name for the uploadId and
                                    // deletes that file if one is recorded. Then it deletes the
                                    // stored record, sets the status to UPLOADED and notifies.
                                    val completion = {
                                        val uploadId = taskAttachmentFile.taskAttachment.uploadId

                                        fileNameForTaskAttachment(uploadId)?.run {
                                            directory.deleteTaskAttachmentFile(this)
                                        }

                                        deleteTaskAttachmentForUploadId(uploadId)

                                        taskAttachmentFile.taskAttachment.uploadStatus = TaskAttachmentUploadStatus.UPLOADED.value

                                        this@TaskAttachmentUploadInteractorImpl.notifyTaskAttachmentUploaded(taskAttachmentFile.taskAttachment)
                                    }

                                    // When the server already holds the file, the S3 transfer is
                                    // skipped and only the local cleanup runs.
                                    if (alreadyUploaded) {
                                        completion.invoke()
                                    } else {
                                        // Sends the local file under the queue's key along with
                                        // the computed MD5; success is reported through the
                                        // callback flag.
                                        UploadTaskAttachmentS3.upload(okHttpClientManager, token, taskAttachmentFile.localFile, taskAttachmentFile.key, taskAttachmentFile.taskAttachment.fileMd5) { success ->
                                            when {
                                                // A failed transfer keeps the local file and its
                                                // record and marks the upload as errored.
                                                !success -> {
                                                    updateTaskAttachmentError(taskAttachmentFile.taskAttachment.uploadId)

                                                    this@TaskAttachmentUploadInteractorImpl.notifyError(ErrorMessage.DEFAULT)
                                                }
                                                else -> completion.invoke()
                                            }
                                        }
                                    }
                                }, { errorMessage ->
                                    this@TaskAttachmentUploadInteractorImpl.notifyError(errorMessage)
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The queue must be stored before scheduling, because run() reads it from the field rather
     * than receiving it as an argument.
     */
    override fun upload(taskAttachmentQueue: TaskAttachmentQueue) {
        this.taskAttachmentQueue = taskAttachmentQueue

        interactorExecutor.run(this)
    }

}
