/*
 * Downloads a user manual into a chosen directory on the executor's worker thread and reports
 * start, completion or error through the main-thread poster. Callers set userManual and directory,
 * then call execute, which registers the callback, clears the cancelled flag and queues run. run
 * builds the destination file from the manual's filename and passes the download call a
 * cancellation check that reads the flag cancel sets from another thread. A missing manual or
 * directory throws inside run and only reaches the logger, so the callback hears nothing in that
 * case.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.download
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.io.File

class DownloadUserManualInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<DownloadUserManualInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager,
), Interactor, DownloadUserManualInteractor {

    override var userManual: UserManual? = null
    override var directory: File? = null
    /**
     * Volatile so that a write made by cancel on one thread is seen by the cancellation check
     * running on the download thread.
     */
    @Volatile
    private var cancelled: Boolean = false

    override fun cancel() {
        cancelled = true
    }

    override fun run() {
        try {
            val userManual = this.userManual ?: throw IllegalStateException("User manual not set")
            val directory = this.directory ?: throw IllegalStateException("Directory not set")
            // With no client manager, run returns without posting anything, not even the start
            // notice.
            val client = okHttpClientManager ?: return
            // The start notice is posted before the request is issued, so it reaches the callback
            // before any completion or error.
            notifyDownloadStarted()
            val destination = File(directory, userManual.filename)
            client.instance.download(url = userManual.fullAddressPath,
                destination = destination,
                // Drops the partial file and stops the download once cancelled
                cancellation = {
                    if (cancelled) {
                        it.delete()
                        true
                    } else {
                        false
                    }
                },
                progress = {},
                completion = {
                    if (it == null) {
                        // With a null completion value, success is reported only if the file is
                        // actually on disk; otherwise the default error is posted.
                        if (destination.exists()) {
                            notifyDownloadCompleted(userManual)
                        } else {
                            destination.delete()
                            notifyDownloadError(ErrorMessage.DEFAULT)
                        }
                    } else {
                        // A non-null completion value is also reported as completed, without
                        // checking the file.
                        notifyDownloadCompleted(userManual)
                    }
                }
            )
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        }
    }

    override fun execute(callback: DownloadUserManualInteractor.Callback) {
        configCallback(callback)
        // Reset on each execute so that a cancel from an earlier run does not stop the new
        // download at once.
        cancelled = false
        interactorExecutor.run(task = this)
    }

    internal fun notifyDownloadCompleted(userManual: UserManual) =
        mainThread.post {
            callback?.onDownloadUserManualCompleted(userManual)
        }

    internal fun notifyDownloadError(error: ErrorMessage) =
        mainThread.post {
            callback?.onDownloadUserManualError(error)
        }

    private fun notifyDownloadStarted() =
        mainThread.post {
            callback?.onDownloadStarted()
        }
}
