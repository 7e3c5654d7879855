/*
 * Runs a check on the interactor runner's thread. check stores the directory and task list,
 * execute registers the callback and schedules run, and run passes the stored values to
 * updateInvalidTask. A non-empty result is posted to the main thread and delivered to the
 * callback, while an empty one produces no callback at all. check must be called before execute,
 * because run reads these fields instead of taking arguments.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.repository.updateInvalidTask
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

internal class CheckInvalidUploadInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<CheckInvalidUploadInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor, CheckInvalidUploadInteractor {
    private var masterFileDir = ""
    private var tasksUploadingTranscoding: List<String> = emptyList()

    private fun notifyInvalidTasksFound(tasks: List<String>) {
        mainThread.post {
            // The callback is read when the posted block runs on the main thread, and the safe
            // call drops the result if it is null by then.
            callback?.invalidTasks(tasks)
        }
    }

    // taskexecutor.Interactor
    override fun run() {
        val invalidTasks = updateInvalidTask(masterFileDir, tasksUploadingTranscoding)
        if (invalidTasks.isNotEmpty())
            notifyInvalidTasksFound(invalidTasks)
    }

    //Interactor
    override fun execute(callback: CheckInvalidUploadInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(false, this)
    }

    override fun check(masterFileDir: String, tasksUploadingTranscoding: List<String>) {
        this.masterFileDir = masterFileDir
        this.tasksUploadingTranscoding = tasksUploadingTranscoding
    }
}
