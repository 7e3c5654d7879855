/*
 * Polls the server until the uploaded task is reported as transcoded, then records the upload as
 * complete. The queue is marked TRANSCODING in memory and in storage, and after a 2.5 second wait
 * a local recursive runRequest sleeps 5 seconds and posts this single task id to the check-tasks
 * endpoint. Backup and delete ids in an answer are passed on along the way. All attempts share one
 * counter: transport failures may repeat until sixty attempts, but an answer without this task
 * stops once fifteen have been made. Either limit ends in errorInvalidate, which marks
 * TRANSCODING_ERROR.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.steps

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCheckTranscoding
import com.garmevex.dictate.rules.domain.interactor.uploader.logs.notifyCheckTranscodingError
import com.garmevex.dictate.rules.domain.mappable.mapTaskAction
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.completeUpload
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.domain.request.createTaskIdsJson
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.utils.Endpoint
import com.garmevex.dictate.rules.domain.request.utils.bearer
import com.garmevex.dictate.rules.domain.request.utils.getUrlOf
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient

internal fun RecorderUploadInteractorImpl.checkTranscodedTasks(okHttpClient: OkHttpClient, inMemoryTaskQueue: TaskQueue) {
    try {
        val taskId = inMemoryTaskQueue.idAtServer

        if (taskId < 0) {
            throw IllegalStateException("TaskId is negative on checkTranscodedTasks, aborting verification")
        }

        val realm = Realm.getDefaultInstance()
        // The copy keeps the user's id and token readable in response callbacks after the Realm is
        // closed.
        val user = loadValidUser(realm)?.let { realm.copyFromRealm(it) }
        realm.close()

        if (user == null) return

        // Both the in-memory queue and the stored record keyed by the interactor's uuid get the
        // same status.
        inMemoryTaskQueue.uploadStatus = UploadStatus.TRANSCODING.value
        updateUploadStatus(uuid, UploadStatus.TRANSCODING.value)

        var retries = 0
        // Ends polling as failed, yet still calls notifyUploadTranscodeFinished, so listeners hear
        // that polling stopped either way.
        val errorInvalidate = {
            inMemoryTaskQueue.uploadStatus = UploadStatus.TRANSCODING_ERROR.value
            updateUploadStatus(uuid, UploadStatus.TRANSCODING_ERROR.value)
            notifyCheckTranscodingError(userId = user.id, taskId = taskId, retryCount = retries)
            retries = 0
            notifyUploadTranscodeFinished(uuid)
            okHttpClientManager.sendAllLogs()
        }

        // asks the server for the task state and retries until it is transcoded or the retry limit is reached
        fun runRequest() {
            notifyCheckTranscoding(userId = user.id, taskId = taskId, retryCount = retries)

            // wait 5 seconds before each try
            Thread.sleep(5000)

            retries += 1

            val token = user.token
            val userId = user.id
            // uuid of this upload, kept for the asynchronous response
            val strongRefUuid = uuid
            val baseUrl = okHttpClientManager!!.baseUrl
            val taskIds = arrayOf(taskId)

            // Shared by transport errors and by exceptions thrown while reading a response, so
            // both paths retry under the sixty-attempt limit.
            val onFailure: (ErrorMessage) -> Unit = {
                when (it.code) {
                    NO_INTERNET_CONNECTION, TIMEOUT -> notifyInternetConnection(false)
                }
                if (retries < 60) {
                    runRequest()
                } else {
                    errorInvalidate()
                }
            }

            post(
                okHttpClient,
                getUrlOf(baseUrl, Endpoint.CHECK_TASKS),
                createTaskIdsJson(true, taskIds),
                { _, bufferedSource ->
                    try {
                        val action = mapTaskAction(bufferedSource)
                        // A null mapping is retried under the same limit as an answer without this task.
                        if (action != null) {
                            // The first component of the mapped action is ignored here.
                            val (_, deleteIds, backupIds, transcodeds) = action
                            if (backupIds.isNotEmpty()) {
                                notifyTasksToBackup(backupIds)
                            }
                            if (deleteIds.isNotEmpty()) {
                                notifyTasksToDelete(deleteIds)
                            }
                            if (transcodeds.isNotEmpty()) {
                                // Only the entry for this task id counts; entries for other tasks
                                // fall through to another poll.
                                transcodeds.find { it.taskId == taskId }?.let { transcodeTaskStatus ->
                                    try {
                                        completeUpload(
                                            uuid = strongRefUuid,
                                            taskId = taskId,
                                            taskStatus = transcodeTaskStatus.status,
                                            userId = userId,
                                        )
                                        // An exception from completeUpload is reported, and
                                        // polling still stops because of the return below.
                                        notifyUploadTranscodeFinished(strongRefUuid)
                                    } catch (e: Exception) {
                                        notifyException(e)
                                    }
                                    // Leaves the response lambda, skipping the retry checks that
                                    // follow.
                                    return@post
                                }
                            }
                            // Counting the 2.5 second start and 5 seconds before each poll,
                            // fifteen polls mean at least 2.5 + 15 × 5 = 77.5 seconds of waiting
                            // before giving up.
                            if (retries < 15) {
                                runRequest()
                            } else {
                                errorInvalidate()
                            }
                        } else if (retries < 15) {
                            runRequest()
                        } else {
                            errorInvalidate()
                        }
                    } catch (e: Exception) {
                        LoggerDelegate.emitter?.invoke(e)
                        // The subclasses must be tested before IOException, because
                        // SocketTimeoutException, InterruptedIOException and UnknownHostException
                        // are all IOExceptions and would otherwise map to IO_EXCEPTION.
                        val code = when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> TIMEOUT
                            is UnknownHostException -> NO_INTERNET_CONNECTION
                            is IOException -> IO_EXCEPTION
                            else -> -1
                        }
                        onFailure(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
                    }
                },
                onFailure,
                mapOf("Authorization" to bearer(token))
            )
        }

        // first wait is 2.5 seconds
        Thread.sleep(2500)

        // Including the 5 second sleep inside runRequest, the first request goes out about 7.5
        // seconds after this point.
        runRequest()
    } catch (e: Exception) {
        // Only failures thrown before or while starting the first request reach here; later ones
        // are handled in the callbacks.
        notifyException(e)
    }
}
