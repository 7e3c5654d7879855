/*
 * Fills in missing layer durations by measuring each layer's audio file on a background runner,
 * then rebuilds the stub task and writes a log entry. finishLayer must be called first to store
 * the uuid; execute then registers the callback and queues run. run collects layers that still
 * need a duration, sets the durations in one transaction and appends the log in a second. It then
 * posts onFinished to the main thread. When no layer needs a duration, or on any exception, no
 * callback is posted; exceptions go to LoggerDelegate.emitter.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mixer.getByteRateFromSampleRate
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import io.realm.Realm
import java.io.File
import java.util.Date

class FinishLayerInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: TaskPoster
) : InteractorImpl<FinishLayerInteractor.Callback>(interactorExecutor, mainThread), Interactor,
    FinishLayerInteractor {

    /**
     * Empty until finishLayer sets it; run throws on empty, so calling execute before finishLayer
     * only reports an error to the emitter.
     */
    private var uuid: String = ""

    override fun execute(callback: FinishLayerInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    override fun finishLayer(uuid: String) {
        this.uuid = uuid
    }

    override fun run() {
        var openRealm: Realm? = null
        try {
            if (uuid.isEmpty()) throw IllegalStateException("uuid is empty, impossible to update duration")
            val layersWithDuration = mutableListOf<Pair<Layer, Long>>()

            val realm = Realm.getDefaultInstance()
            openRealm = realm
            // refresh brings in writes committed on other threads, so layers just written
            // elsewhere are seen here.
            realm.refresh()
            val taskQueue = getTaskQueue(realm, uuid)
            taskQueue?.apply {
                val byteRate = getByteRateFromSampleRate(audioSampleRate)
                // A duration of -1 marks a layer not yet measured; layers that already have a
                // duration are skipped.
                layers.forEach { layer ->
                    if (layer.isValid && layer.duration == -1L) {
                        val file = File(layer.address)
                        // Example: a 96000-byte file with byteRate 32000 gives 96000 / 32000 *
                        // 1000 = 3000 ms; a missing file has length 0, so its duration becomes 0.
                        val fileSize = file.length()
                        // duration in milliseconds derived from the raw audio file size
                        val durationMillis = (fileSize.toFloat() / byteRate * 1000.0f).toLong()
                        layersWithDuration.add(Pair(layer, durationMillis))
                    }
                }
            }
            // Nothing to update, so the Realm is closed and the method returns without notifying
            // the callback.
            if (layersWithDuration.isEmpty()) {
                realm.close()
                return
            }
            var logMessage: WhisperLog? = null
            taskQueue?.run {
                var logMsg = "Layer completed: "
                layersWithDuration.forEach { pair ->
                    val layer = pair.first
                    // Entries are concatenated with no separator between layers.
                    if (layer.isValid) logMsg += "${layer.position} = ${layer.startTime}"
                    else logMsg += "Layer is invalid"
                }
                logMessage = WhisperLog(userId, idAtServer, uuid, Date(), logMsg)
            }
            // Managed layers can only be changed inside a transaction; the stub task is rebuilt in
            // the same transaction as DRAFT with the queue's total duration.
            realm.executeTransaction() {
                layersWithDuration.forEach { pair ->
                    val layer = pair.first
                    if (layer.isValid) layer.duration = pair.second
                }
                taskQueue?.run {
                    createOrUpdateStubTask(realm, 
                        priority,
                        uuid,
                        userId,
                        subject,
                        UploadStatus.DRAFT,
                        totalDurationMilliseconds(),
                        note,
                        taskAttachments.isNotEmpty()
                    )
                }
            }
            // The log goes in a separate transaction, written only if the queue is still valid. If
            // this step throws, the durations are already committed but onFinished is not posted.
            taskQueue?.apply {
                realm.executeTransaction() {
                    if (isValid) logMessage?.let { appendWhisperLog(realm, whisperLog = it) }
                }
            }
            realm.close()
            notifyLayerFinished()
        } catch (e: Exception) {
            // Closes only if the failure happened before the normal close, so the Realm is never
            // closed twice.
            openRealm?.takeIf { !it.isClosed }?.close()
            LoggerDelegate.emitter?.let {
                it(e)
            }
        }
    }

    private fun notifyLayerFinished() {
        // Runs on the main thread; if no callback was configured, nothing happens.
        mainThread.post {
            callback?.onFinished(uuid)
        }
    }
}
