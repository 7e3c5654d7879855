/*
 * Sends a task back with a reason. The work runs on a background runner, and the outcome is
 * reported on the main thread. execute stores the callback and hands this object to the runner,
 * which calls run. run reads the valid user's id and token from Realm, checks them, and calls
 * sendBackDocument with the task id and reason set beforehand. On success, syncTasks refetches the
 * author's tasks into Realm before onTaskSendBack is posted; on failure, onSendBackError receives
 * the error and the reason.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.AddTranscodingId
import com.garmevex.dictate.rules.domain.repository.InsertOrUpdateTasksTransaction
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getAuthorTasks
import com.garmevex.dictate.rules.domain.request.sendBackDocument
import io.realm.Realm
import taskexecutor.Interactor
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

class SendBackTaskInteractorImpl(interactorExecutor: InteractorRunner,
                                 mainThread: TaskPoster,
                                 okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<SendBackTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, SendBackTaskInteractor {

    /**
     * Stays 0 unless taskId is set before execute, and is sent as is.
     */
    private var _taskId: Int = 0
    override var taskId: Int
        get() = _taskId
        set(value) { _taskId = value}

    private var _reason: String = ""
    override var reason: String
        get() = _reason
        set(value) { _reason = value}

    /**
     * Each notify helper posts to mainThread, so callbacks run there; with no callback configured,
     * the post does nothing.
     */
    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.onInvalidToken()
        }
    }

    private fun notifyTaskSendBack() {
        mainThread.post {
            callback?.onTaskSendBack()
        }
    }
    private fun notifyTaskSendBackError(errorMessage: ErrorMessage,
                                             reason: String) {
        mainThread.post {
            callback?.onSendBackError(errorMessage, reason)
        }
    }

    /**
     * Fetched tasks are written in one Realm transaction with editTimestamp -1, timed by a
     * Firebase trace named after the current class and method, and the Realm instance is closed
     * afterwards.
     */
    private fun syncTasks(okHttpClientManager: OkHttpClientManager,
                          userId: Int,
                          userToken: String,
                          doneCallback: () -> Unit) {
        // doneCallback runs after fetched tasks are written to Realm. On fetch failure it runs too,
        // as the task was already sent back.
        getAuthorTasks(okHttpClientManager.instance,
            okHttpClientManager.baseUrl,
            userToken,
            success =
            {
                val tasks = emptyList<Task>()
                val realm = Realm.getDefaultInstance()
                val transcodingIds = ArrayList<Int>()
                val addTranscodingId = AddTranscodingId(transcodingIds)

                val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())

                trace.start()
                realm.executeTransaction(InsertOrUpdateTasksTransaction(
                    realm = realm,
                    userId = userId,
                    offlineUpdatesTasksAppend = tasks,
                    tasks = it,
                    editTimestamp = -1,
                    addTranscodingId = addTranscodingId))
                trace.stop()
                realm.close()

                if (!transcodingIds.isEmpty()) {
                }
                doneCallback()
            },
            error = { doneCallback() }
        )
    }

    override fun run() {
        try {
            // -1 marks that no valid user was found, and an empty token is treated as an invalid
            // token.
            var userId = -1
            var userToken = ""
            // Scopes the Realm instance so it is opened and closed on this thread before the
            // network request starts.
            run {
                val realm = Realm.getDefaultInstance()
                val validUser: User? = loadValidUser(realm)
                validUser?.let {
                    userId = it.id
                    userToken = it.token
                }
                realm.close()
            }

            // The user check comes first, so a missing user is reported as a send-back error
            // rather than an invalid token.
            if (userId == -1) {
                notifyTaskSendBackError(ErrorMessage(), "User identifier is null")
                return
            }

            if (userToken.isEmpty()) {
                notifyInvalidToken()
                return
            }

            // Captures the reason once, so the error callback reports the same reason that was
            // sent even if reason changes later.
            val strongReason = _reason
            val okHttpClient = okHttpClientManager
            if (okHttpClient != null) {
                sendBackDocument(
                    okHttpClient.instance,
                    okHttpClient.baseUrl,
                    userToken,
                    _taskId,
                    strongReason,
                    { syncTasks(okHttpClient, userId, userToken, ::notifyTaskSendBack) },
                    { notifyTaskSendBackError(it, strongReason) }
                )
            }
        } catch ( e: Exception) {
            // Exceptions thrown while run executes are only logged, and the callback is not
            // notified.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * The callback is configured before the runner starts, so notifications posted by run can
     * reach it.
     */
    override fun execute(callback: SendBackTaskInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(this)
    }
}
