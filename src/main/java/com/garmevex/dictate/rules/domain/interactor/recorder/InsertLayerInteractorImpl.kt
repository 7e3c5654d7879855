/*
 * Copies a layer built outside Realm into the task queue matching a uuid on a background runner,
 * then runs the caller's completion lambda on the main thread. insertLayerOn checks and stores its
 * arguments and queues run itself, so no separate execute call is needed. run creates a managed
 * Layer, copies the fields, logs the addition, adds the layer to the queue and rebuilds the stub
 * task, all in one transaction timed by a Firebase Performance trace. On an exception the error
 * goes to LoggerDelegate.emitter and completed is not called.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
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
import java.util.Date

class InsertLayerInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: TaskPoster
) : InteractorImpl<Any>(interactorExecutor, mainThread), Interactor, InsertLayerInteractor {

    private var uuid: String = ""
    private var nonManagedLayer: Layer? = null

    /**
     * Arguments are kept in fields because the runner calls run without parameters.
     */
    private var completed: (() -> Unit)? = null
    override fun insertLayerOn(uuid: String, nonManagedLayer: Layer, completed: () -> Unit) {
        // A managed layer is rejected before anything is stored or queued.
        if (nonManagedLayer.isManaged) throw IllegalStateException("nonManagedLayer is managed, it's illegal.")
        this.uuid = uuid
        this.nonManagedLayer = nonManagedLayer
        this.completed = completed
        interactorExecutor.run(task = this)
    }

    override fun run() {
        var realm: Realm? = null
        try {
            if (uuid.isEmpty()) throw IllegalStateException("uuid is empty, impossible to insert layer")

            realm = Realm.getDefaultInstance()

            val perf = FirebasePerformance.getInstance()
            val performance = perf.newTrace(getCurrentClassAndMethodNames())
            // The trace is stopped only on success; an exception leaves it started.
            performance.start()

            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {

                    // If no queue matches the uuid, the transaction changes nothing and completed
                    // is still posted.
                    getTaskQueue(realm, uuid)?.apply taskQueue@{
                        // A new managed Layer receives the copied fields; the queue's validity
                        // gates only the log entry, not the copy.
                        val layer = realm.createObject(Layer::class.java)
                        nonManagedLayer?.apply {
                            layer.position = position
                            layer.startTime = startTime
                            layer.duration = duration
                            layer.address = address
                            layer.type = type
                            if (this@taskQueue.isValid) {
                                val log = WhisperLog(
                                    userId,
                                    idAtServer,
                                    uuid,
                                    Date(),
                                    "Layer added ${position}"
                                )
                                appendWhisperLog(realm, whisperLog = log)
                            }
                        }

                        // Adding the layer to the queue's list links it to the queue; the stub
                        // task is rebuilt after that add.
                        layers.add(layer)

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
            })

            performance.stop()
            realm.close()

            mainThread.post {
                completed?.invoke()
            }
        } catch (e: Exception) {
            // Closes only if the failure came before the normal close, avoiding a second close.
            realm?.let { if (!it.isClosed) it.close() }
            LoggerDelegate.emitter?.let {
                it(e)
            }
        }
    }
}
