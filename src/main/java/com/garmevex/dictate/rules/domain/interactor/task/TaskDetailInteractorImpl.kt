/*
 * Loads one task's detail for the current user and reports the outcome through
 * TaskDetailInteractor.Callback. A caller sets the id with buildRequest, then calls execute, which
 * stores the callback and passes this instance to the interactor runner. run reads the stored user
 * token from Realm, sends requestTaskDetail through the OkHttp client manager, and posts the
 * success, error or invalid-token result to mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.requestTaskDetail
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class TaskDetailInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: TaskPoster,
        okHttpClientManager: OkHttpClientManager
): InteractorImpl<TaskDetailInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, TaskDetailInteractor
{
    // -1 means no id was set, so run stops after the token check if buildRequest was not called
    // first.
    private var taskId = -1

    override fun buildRequest(taskId: Int)
    {
        this.taskId = taskId
    }

    override fun run()
    {
        val realm = Realm.getDefaultInstance()
        // A missing user and a null token both become an empty string, which is handled below as
        // an invalid session.
        val userToken = loadValidUser(realm)?.token ?: ""
        realm.close()
        if (userToken.isEmpty())
        {
            invalidateAllUsers()
            notifyInvalidToken()
            return
        }

        if (taskId == -1) return
        okHttpClientManager?.run {
            requestTaskDetail(instance, baseUrl, userToken, taskId, { task ->
                notifyTaskDetailLoaded(task)
            }, { errorMessage ->
                when (errorMessage.httpCode)
                {
                    // Both 401 and 400 count as an expired session: stored users are invalidated
                    // and onInvalidToken fires instead of onError.
                    401, 400 ->
                    {
                        invalidateAllUsers()
                        notifyInvalidToken()
                    }
                    else -> notifyError(errorMessage)
                }
            })
        }
    }

    override fun execute(callback: TaskDetailInteractor.Callback)
    {
        configCallback(callback)
        interactorExecutor.run(this)
    }

    private fun notifyTaskDetailLoaded(taskDetail: TaskDetail) = mainThread.post {
        callback?.onTaskDetailLoaded(taskDetail)
    }

    private fun notifyError(errorMessage: ErrorMessage) = mainThread.post {
        callback?.onError(errorMessage)
    }

    private fun notifyInvalidToken() = mainThread.post {
        callback?.onInvalidToken()
    }
}
