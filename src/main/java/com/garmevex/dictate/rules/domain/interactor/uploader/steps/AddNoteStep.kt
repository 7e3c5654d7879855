/*
 * Sends a task queue's pending note to the server as a comment on its server task, and clears the
 * stored note once the server accepts it. The current user is read from the default Realm first;
 * then a local recursive runRequest sends the comment and, after each failure, sends it again at
 * once, up to sixty attempts, before invalidate logs the outcome and flushes the logs. The
 * completion callback runs only on success.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyAddNote
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.addTaskComment
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import io.realm.Realm
import java.util.Date
import okhttp3.OkHttpClient

internal fun RecorderUploadInteractorImpl.addNoteIfNeeded(okHttpClient: OkHttpClient, inMemoryTaskQueue: TaskQueue, completion: (() -> Unit)? = null) {
    try {
        // An empty note returns straight away, and completion is not called.
        if (!inMemoryTaskQueue.note.isNotEmpty()) return

        val taskId = inMemoryTaskQueue.idAtServer
        // The thrown exception is caught at the bottom and passed to notifyException, so no
        // request is made.
        if (taskId < 0) {
            throw IllegalStateException("TaskId is negative on checkTranscodedTasks, aborting verification")
        }

        val realm = Realm.getDefaultInstance()
        // The user is copied out of Realm so its id and token can still be read in the
        // asynchronous callbacks after the Realm is closed.
        val user = loadValidUser(realm)?.let { realm.copyFromRealm(it) }
        realm.close()

        if (user == null) return

        // Shared by runRequest and invalidate; it counts attempts already sent.
        var retries = 0
        val invalidate = {
            notifyAddNote(userId = user.id, taskId = taskId, retryCount = retries)
            retries = 0
            okHttpClientManager.sendAllLogs()
        }

        // sends the note and retries on failure until the retry limit is reached
        fun runRequest() {
            notifyAddNote(userId = user.id, taskId = taskId, retryCount = retries)
            // Counted before sending, so after the 60th failure retries is 60, the check below
            // fails and invalidate runs.
            retries += 1

            addTaskComment(
                okHttpClient = okHttpClient,
                baseUrl = okHttpClientManager!!.baseUrl,
                userToken = user.token,
                taskId = taskId,
                comment = inMemoryTaskQueue.note,
                date = Date(),
                success = {
                    try {
                        val realmLocal = Realm.getDefaultInstance()
                        try {
                            realmLocal.executeTransaction {
                                // The note is cleared in the stored row found by uuid, not in
                                // inMemoryTaskQueue; if no row is found, nothing changes.
                                getTaskQueue(realmLocal, inMemoryTaskQueue.uuid)?.apply {
                                    this.note = ""
                                }
                            }
                        } finally {
                            realmLocal.close()
                        }
                    } catch (e: Exception) {
                        // A failure to clear the note is only reported; completion still runs
                        // because the server already accepted the comment.
                        notifyException(e)
                    }

                    completion?.invoke()
                },
                error = {
                    when (it.code) {
                        NO_INTERNET_CONNECTION, TIMEOUT -> notifyInternetConnection(false)
                    }
                    if (retries < 60) {
                        runRequest()
                    } else {
                        invalidate()
                    }
                }
            )
        }

        runRequest()
    } catch (e: Exception) {
        notifyException(e)
    }
}
