/*
 * Sends edited task detail to the server for the current user. update stores the id and detail,
 * and execute stores the callback and passes this instance to the interactor runner. run reads the
 * user token from Realm, calls updateTaskDetail, and posts onChangesSaved or onError to
 * mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.updateTaskDetail
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class TaskEditorInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: TaskPoster,
        okHttpClientManager: OkHttpClientManager
): InteractorImpl<TaskEditorInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, TaskEditorInteractor
{
    // Starts at 0, not -1, so a run before update is stopped by the null detail rather than by the
    // -1 check.
    private var taskId: Int = 0
    private var taskDetail: TaskDetail? = null

    override fun update(taskId: Int, taskDetail: TaskDetail?)
    {
        this.taskId = taskId
        this.taskDetail = taskDetail
    }

    override fun run()
    {
        // With no detail set, run does nothing and no callback fires.
        taskDetail?.let { task ->
            val realm = Realm.getDefaultInstance()
            val userToken = loadValidUser(realm)?.token ?: ""
            realm.close()
            // Both this check and the empty-token check return without posting any callback.
            if (taskId == -1) return
            if (userToken.isEmpty()) return
            okHttpClientManager?.run {
                updateTaskDetail(instance, baseUrl, userToken, taskId, task, {
                    notifyTaskDetailLoaded()
                }, {
                    notifyError(it)
                })
            }
        }

    }

    override fun execute(callback: TaskEditorInteractor.Callback)
    {
        configCallback(callback)
        interactorExecutor.run(this)
    }

    private fun notifyTaskDetailLoaded() = mainThread.post {
        callback?.onChangesSaved()
    }

    private fun notifyError(errorMessage: ErrorMessage) = mainThread.post {
        callback?.onError(errorMessage)
    }
}
