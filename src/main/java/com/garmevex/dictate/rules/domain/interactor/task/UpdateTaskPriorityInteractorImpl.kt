/*
 * Changes a task's priority and reports the outcome through callbacks posted to the main thread.
 * The caller sets priority and either taskId or uuid, then calls execute. When taskId is set, run
 * sends the new priority to the server, and only a successful response writes it to the local
 * Realm task. When only uuid is set, run updates the queued task and the task with that uuid in
 * one transaction, appends a log entry, and notifies with -1 because no server id exists.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.createTaskRequestBody
import com.garmevex.dictate.rules.domain.request.updateTaskPriorityResponse
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.helper.closeIfNeeded
import okhttp3.OkHttpClient
import io.realm.Realm
import java.util.Date
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster
import taskexecutor.Interactor

class UpdateTaskPriorityInteractorImpl(interactorExecutor: InteractorRunner,
                                       mainThread: TaskPoster,
                                       okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<UpdateTaskPriorityInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
        Interactor,
        UpdateTaskPriorityInteractor {

    override var updateOnServer = false
    override var uuid = ""
    /**
     * -1 and the empty uuid mean "not set", and run checks against these values, so they must be
     * assigned before execute.
     */
    override var taskId: Int = -1
    override var priority = -1

    private fun notifyException(e: Exception) = mainThread.post { callback?.notifyException(e) }

    private fun notifyInvalidToken() = mainThread.post { callback?.onInvalidToken() }

    private fun notifyTaskPriorityUpdateError(message: ErrorMessage, taskId: Int) = mainThread.post { callback?.onTaskPriorityUpdateError(message, taskId) }

    private fun notifyTaskPriorityUpdated(taskId: Int) = mainThread.post { callback?.onTaskPriorityUpdated(taskId) }

    private fun updateOnDatabase(taskId: Int, priority: Int) {
        // Without both values the method returns silently and posts no callback.
        if (taskId == -1 || priority == -1)
            return
        try {
            val realm = Realm.getDefaultInstance()
            // The trace covers only the Realm transaction, not the instance lookup.
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            try {
                realm.executeTransaction {
                    // If no task has this id, the transaction changes nothing and no error is
                    // reported.
                    queryTaskOfId(realm, taskId)?.let {
                        it.priority = priority
                    }
                }
            } finally {
                trace.stop()
                realm.close()
            }
        } catch (e: Exception) {
            notifyException(e)
        }
    }

    private fun updateOnServer(client: OkHttpClient, taskId: Int, priority: Int) {
        try {
            val realm = Realm.getDefaultInstance()
            // No valid user yields an empty token, and the method then returns without any
            // callback.
            val accessToken = loadValidUser(realm)?.token ?: ""
            // The Realm is released before the network call, so no instance stays open while the
            // request is in flight.
            realm.closeIfNeeded()

            if (accessToken.isEmpty()) {
                return
            }
            // For example, taskId 42 targets the TASKS endpoint URL followed by "/42/priority".
            client.post(
                    getUrlOf(okHttpClientManager!!.baseUrl, Endpoint.TASKS) + "/$taskId/priority",
                    createTaskRequestBody("priority", priority),
                    updateTaskPriorityResponse({
                        // The local record changes only after the server accepts the change, so a
                        // failed request leaves it untouched.
                        updateOnDatabase(taskId, priority)
                        notifyTaskPriorityUpdated(taskId)
                    }), {
                // An unauthorized response invalidates the stored users
                if (it.code == 401) {
                    invalidateAllUsers()
                    notifyInvalidToken()
                } else {
                    // Any failure other than 401 is forwarded together with the task id so that
                    // the caller can tell which task failed.
                    notifyTaskPriorityUpdateError(it, taskId)
                }
            }, mapOf("Authorization" to accessToken.bearer()))
        } catch (e: Exception) {
            notifyException(e)
        }
    }

    private fun updateTaskQueue(uuid: String, priority: Int) {
        try {
            val realm = Realm.getDefaultInstance()
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            try {
                realm.executeTransaction {
                    // run only calls this method with a non-empty uuid, so this check guards
                    // direct use only.
                    if (uuid.isNotEmpty()) {
                        getTaskQueue(realm, uuid)?.let {
                            it.priority = priority
                            // The log entry takes its user and server id from the queue entry that
                            // was just modified.
                            val log = WhisperLog(
                                    it.userId,
                                    it.idAtServer,
                                    uuid,
                                    Date(),
                                    "User changed priority")

                            appendWhisperLog(realm, log)
                        }
                        // The task record with the same uuid is updated independently, even when
                        // no queue entry exists.
                        queryTaskOfUuid(realm, uuid)?.let {
                            it.priority = priority
                        }
                    }
                }
            } finally {
                trace.stop()
                realm.close()
            }
            // Success is reported only after the Realm has closed, and -1 tells the callback that
            // no server id applies.
            notifyTaskPriorityUpdated(-1)
        } catch (e: Exception) {
            notifyException(e)
        }
    }

    override fun run() {
        // An unset priority ends the run with no callback at all.
        if (priority == -1) {
            return
        }
        // Tasks with a server id are updated remotely, queued tasks only locally
        if (taskId > -1) {
            // Without a client manager no request is made and no callback follows.
            okHttpClientManager?.let {
                updateOnServer(it.instance, taskId, priority)
            }
            return
        }
        if (uuid.isNotEmpty()) {
            updateTaskQueue(uuid, priority)
        }
    }

    override fun execute(callback: UpdateTaskPriorityInteractor.Callback) {
        // The callback must be configured before the runnable is queued, otherwise early
        // notifications would find no callback.
        configCallback(callback)
        interactorExecutor.run(runnable = this)
    }
}
