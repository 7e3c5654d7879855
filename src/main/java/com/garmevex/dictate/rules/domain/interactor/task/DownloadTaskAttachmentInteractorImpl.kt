/*
 * Downloads a task's attachment into a folder on a background runner and reports start, progress,
 * completion or errors to a callback on the main thread. Callers set directory and taskAttachment,
 * then call execute, which clears cancellation and schedules run. run reads the user's token from
 * Realm and skips the network when a stored attachment with the same MD5 is already on disk.
 * Otherwise it asks the server for a download URL and then streams the file. cancel sets a
 * volatile flag read by both server-response callbacks and by the download's cancel check.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.md5String
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.DownloadRequestResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.domain.repository.containsTaskAttachmentWithMd5
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.download
import com.garmevex.dictate.rules.domain.request.prepareDownloadTaskAttachmentFile
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.io.File
import java.net.HttpURLConnection
import java.util.UUID

class DownloadTaskAttachmentInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: TaskPoster, okHttpClientManager: OkHttpClientManager
) : InteractorImpl<DownloadTaskAttachmentInteractor.Callback>(
    interactorExecutor, mainThread, okHttpClientManager
), Interactor, DownloadTaskAttachmentInteractor {

    /**
     * Folder that receives the file; when it is null, run throws, and the exception is only
     * logged, so the callback hears nothing.
     */
    override var directory: File? = null

    /**
     * Attachment to fetch; null, or any upload status other than UPLOADED, ends run with no
     * callback. A download overwrites its originalFileName and fileName.
     */
    override var taskAttachment: TaskAttachment? = null

    /**
     * Written by cancel on the caller's thread and read on the background and network threads, so
     * it is volatile.
     */
    @Volatile
    private var cancelled: Boolean = false

    /**
     * Returns true only for a non-empty MD5 whose stored attachment for this user exists as a file
     * in the folder and whose recomputed local hash still equals the stored one. In that case it
     * posts completion with the stored attachment rather than the requested one, so callers must
     * return without notifying again.
     */
    private fun hasFileMatchingMd5(file: File, fileMd5: String, userId: Int): Boolean {
        if (fileMd5.isNotEmpty()) {
            val ta = containsTaskAttachmentWithMd5(userId, fileMd5)
            if (ta != null) {
                val attachmentFile = File(file, ta.fileName)
                if (attachmentFile.exists()) {
                    val fileMd5Local = attachmentFile.md5String()
                    if (ta.fileMd5 == fileMd5Local) {
                        notifyDownloadCompleted(ta)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Each notifier posts to the main thread and reads callback only when the posted block runs; a
     * null callback at that moment drops the event.
     */
    private fun notifyDownloadStarted() = mainThread.post {
        callback?.onDownloadStarted()
    }

    fun notifyDownloadProgress(value: Int) = mainThread.post {
        callback?.onDownloadProgress(value)
    }


    fun notifyDownloadCompleted(ta: TaskAttachment) = mainThread.post {
        callback?.onDownloadTaskAttachmentCompleted(ta)
    }

    fun notifyDownloadError(message: ErrorMessage) = mainThread.post {
        callback?.onDownloadTaskAttachmentError(message)
    }

    private fun notifyInvalidToken() = mainThread.post {
        callback?.onInvalidToken()
    }

    override fun cancel() {
        this.cancelled = true
    }

    override fun run() {
        try {
            val file = this@DownloadTaskAttachmentInteractorImpl.directory
                ?: throw IllegalStateException("Directory path not set")

            val okHttpClientModel = this@DownloadTaskAttachmentInteractorImpl.okHttpClientManager ?: return

            val taskAttachment = this@DownloadTaskAttachmentInteractorImpl.taskAttachment ?: return
            if (taskAttachment.uploadStatus != TaskAttachmentUploadStatus.UPLOADED.value) return

            // use closes the Realm instance; with no valid user the pair falls back to ("", -1),
            // so an empty token means there is no user.
            val (token, userId) = Realm.getDefaultInstance().use {
                loadValidUser(it)?.run {
                    Pair(this.token, this.id)
                }
            } ?: Pair("", -1)
            if (token.isEmpty()) {
                this@DownloadTaskAttachmentInteractorImpl.notifyInvalidToken()
                return
            }

            // Avoids a network round trip when an identical copy is already stored locally.
            if (hasFileMatchingMd5(file, taskAttachment.fileMd5, userId)) return

            this@DownloadTaskAttachmentInteractorImpl.notifyDownloadStarted()

            prepareDownloadTaskAttachmentFile(
                okHttpClientModel.instance,
                okHttpClientModel.baseUrl,
                token,
                taskAttachment,
                { drr: DownloadRequestResult ->
                    if (this@DownloadTaskAttachmentInteractorImpl.cancelled) return@prepareDownloadTaskAttachmentFile

                    // The server status decides the outcome: "quarantine" and "unavailable" map to
                    // their own errors, and any other unknown status maps to UNKNOWN.
                    when (drr.status) {
                        "success" -> {
                            // Checked again because a matching file may have appeared while the
                            // request was in flight.
                            if (hasFileMatchingMd5(file, taskAttachment.fileMd5, userId)) {
                                return@prepareDownloadTaskAttachmentFile
                            }
                            taskAttachment.originalFileName = drr.fileName

                            val originalFile = File(drr.fileName)
                            val uuid = UUID.randomUUID().toString()
                            // The stored name is a random UUID plus the extension of the server's
                            // name, e.g. "report.pdf" becomes "<uuid>.pdf", so names never clash
                            // with the server's.
                            val fn = uuid + "." + originalFile.extension
                            var targetFile = File(file,fn)
                            // remove the existing file.
                            if (targetFile.exists()) {
                                targetFile.delete()
                            }
                            // The first lambda is polled for cancellation; on cancel it deletes
                            // the partial file and returns true. The second forwards progress, and
                            // the third receives the result.
                            download(okHttpClientModel.instance, drr.urlString, targetFile, {
                                if (cancelled) {
                                    it.delete()
                                }
                                cancelled
                            },{ value ->
                                notifyDownloadProgress(value)
                            },{
                                taskAttachment.fileName = uuid
                                // A null result from download is reported as the DEFAULT error;
                                // otherwise completion is posted with the updated attachment.
                                val success = if (it != null) {
                                    notifyDownloadCompleted(taskAttachment)
                                } else null
                                if (success == null)
                                    notifyDownloadError(ErrorMessage.DEFAULT)
                            })
                        }
                        "quarantine" -> notifyDownloadError(
                            ErrorMessage(
                                DownloadRequestResult.QUARANTINE
                            )
                        )
                        "unavailable" -> notifyDownloadError(
                            ErrorMessage(
                                DownloadRequestResult.UNAVAILABLE
                            )
                        )
                        else -> notifyDownloadError(
                            ErrorMessage(
                                DownloadRequestResult.UNKNOWN
                            )
                        )
                    }
                },{ errorMessage ->
                    if (this@DownloadTaskAttachmentInteractorImpl.cancelled) return@prepareDownloadTaskAttachmentFile
                    // A 401 invalidates every stored user before reporting an invalid token; other
                    // errors go to the callback unchanged.
                    if (errorMessage.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        invalidateAllUsers()
                        this@DownloadTaskAttachmentInteractorImpl.notifyInvalidToken()
                    } else this@DownloadTaskAttachmentInteractorImpl.notifyDownloadError(errorMessage)

                }
            )

        } catch (ex: Exception) {
            // Any exception is only logged; the callback gets no error, and a started download may
            // never report completion.
            LoggerDelegate.emitter?.invoke(ex)
        }
    }

    override fun execute(callback: DownloadTaskAttachmentInteractor.Callback) {
        configCallback(callback)
        // Cleared before scheduling so that a cancel from an earlier run does not stop this one.
        this.cancelled = false
        interactorExecutor.run(task = this@DownloadTaskAttachmentInteractorImpl)
    }
}
