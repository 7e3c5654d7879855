/*
 * Presents the signed-in user's draft tasks from a live Realm query and turns actions on a row
 * into work for injected interactors. resume() reruns the query, tells the view whether it has
 * rows and attaches a listener. On later changes that listener repeats the notice, or calls
 * resume() again if any row has become invalid. pause() detaches it. Deletion and mixing look up a
 * task's queue by uuid, then configure and run the matching interactor with a callback.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.home.DraftPresenter.DraftView
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryDraftTasks
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class DraftPresenterImpl(private val updateTaskPriorityInteractor: UpdateTaskPriorityInteractor,
                         private val recordingMixerInteractorBuilder: RecordingMixerInteractorBuilder,
                         private val deleteTaskQueueInteractor: DeleteTaskQueueInteractor)
    : DraftPresenter {

    private var view: DraftView? = null
    private var realm: Realm = Realm.getDefaultInstance()

    private var _tasks: RealmResults<Task>? = null

    private fun getRealm(): Realm {
        if(realm.isClosed){
            realm = Realm.getDefaultInstance()
        }
        return realm
    }

    /**
     * If any task in the changed results is no longer valid, resume() requeries and notifies from
     * fresh results; otherwise the view is told loaded or empty.
     */
    private val realmChangeListener = RealmChangeListener<RealmResults<Task>> { results ->
        val shouldResume = results.any { !it.isValid }
        when {
            shouldResume -> resume()
            !results.isNullOrEmpty() -> notifyAudiosLoaded()
            else -> notifyCheckData()
        }
    }

    private fun notifyAudiosLoaded() {
        // Both notifiers drop the event when no view is attached or it is not ready().
        if (view != null && view!!.ready()) {
            view!!.onTasksLoaded()
        }
    }

    private fun notifyCheckData() {
        if (view != null && view!!.ready()) {
            view!!.onTasksEmpty()
        }
    }

    override fun attachView(view: DraftView) {
        this.view = view
    }

    override fun deleteTask(task: Task) {
        // An invalid task is ignored, and a null or empty uuid, a missing queue or no attached
        // view also ends the call without notice.
        if (!task.isValid) return

        task.uuid?.takeIf { it.isNotEmpty() }?.let { uuid ->
            getTaskQueue(getRealm(), uuid)?.let { taskQueue ->
                this@DraftPresenterImpl.view?.let { view ->
                    deleteTaskQueueInteractor.directory = view.getFileDir()
                    // The injected interactor is configured through properties before execute(),
                    // so directory and the queue's uuid are set again on every call.
                    deleteTaskQueueInteractor.uuid = taskQueue.uuid
                    deleteTaskQueueInteractor.execute(object : DeleteTaskQueueInteractor.Callback {
                        override fun taskQueueDeleted() {
                            view.onTaskQueueDeleted()
                        }
                    })
                }
            }
        }
    }

    override fun destroy() {
        getRealm().closeIfNeeded()
    }

    override fun getTask(index: Int): Task? {
        // Missing or invalid results make this return null after resume() has requeried.
        return if (_tasks != null && _tasks!!.isValid) {
            _tasks?.getOrNull(index)
        } else {
            this.resume()
            null
        }
    }

    override val tasks: RealmResults<Task>?
        get() = _tasks

    override fun mixAudioToUpload(index: Int, removeTask: Boolean, removeTaskQueue: Boolean) {
        // Goes from row index to task, from task uuid to its queue, then to the attached view; any
        // missing link, including an out-of-range index, skips the mix silently.
        _tasks?.let { tasks ->
            tasks.getOrNull(index)?.let { task ->
                task.uuid?.takeIf { it.isNotEmpty() }?.let { uuid ->
                    getTaskQueue(getRealm(), uuid)?.let { taskQueue ->
                        this@DraftPresenterImpl.view?.let { view ->
                            val taskQueueUuid = taskQueue.uuid
                            // Builder and mix are keyed by the queue's uuid; a null interactor
                            // skips both calls below.
                            val interactor = recordingMixerInteractorBuilder.
                                    buildRecordingMixerInteractor(taskQueueUuid)
                            interactor?.mixRecording(taskQueueUuid, view.getFileDir(), removeTask, removeTaskQueue, true, view.opusComplexity())
                            interactor?.execute(object : RecordingMixerInteractor.Callback {

                                override fun notifyException(e: Exception) {
                                    // Exceptions only go to the logging emitter, if one is set;
                                    // the view is not told.
                                    LoggerDelegate.emitter?.invoke(e)
                                }

                                override fun onRecordingMixStarted(uuid: String) {
                                    view.onRecordingMixStarted(uuid)
                                }

                                override fun onRecordingMixError(taskId: Int, uuid: String) {
                                    // Both error and success report the uuid to the builder
                                    // through mixCompleted before informing the view.
                                    recordingMixerInteractorBuilder.mixCompleted(uuid)
                                    view.onRecordingMixError(taskId)
                                }

                                override fun onRecordingMixed(uuid: String) {
                                    recordingMixerInteractorBuilder.mixCompleted(uuid)
                                    view.onRecordingMixedToUpload(uuid)
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    override fun pause() {
        if (_tasks != null && _tasks!!.isLoaded && _tasks!!.isValid) {
            _tasks?.removeChangeListener(realmChangeListener)
        }
    }

    override fun resume() {
        if (getRealm().isClosed) {
            realm = Realm.getDefaultInstance()
        }
        loadValidUser(getRealm())?.let { user ->
            _tasks?.takeIf { it.isValid }?.removeChangeListener(realmChangeListener)
            _tasks = queryDraftTasks(getRealm(), user.id)
            when {
                _tasks.isNullOrEmpty() -> notifyCheckData()
                else -> notifyAudiosLoaded()
            }
            _tasks?.addChangeListener(realmChangeListener)
        }
    }

    override fun taskQueueHasLayers(index: Int): Boolean {
        val uuid = getTask(index)?.uuid ?: return false
        // A separate default instance is opened just for this lookup and closed after reading,
        // leaving the held realm untouched; no queue or an empty layer list gives false.
        val realm = Realm.getDefaultInstance()
        val taskQueue = getTaskQueue(realm, uuid)
        val hasLayers = taskQueue?.layers?.isNotEmpty()
        realm.close()
        return hasLayers ?: false
    }

    override fun updateTaskPriority(index: Int, priority: Int) {
        _tasks?.let { tasks ->
            tasks.getOrNull(index)?.let { task ->
                task.uuid?.let { uuid ->
                    updateTaskPriorityInteractor.uuid = uuid
                    updateTaskPriorityInteractor.priority = priority
                    updateTaskPriorityInteractor.execute(object : UpdateTaskPriorityInteractor.Callback {
                        override fun onTaskPriorityUpdated(index: Int) {}
                        override fun onTaskPriorityUpdateError(errorMessage: ErrorMessage, index: Int) {}
                        override fun onInvalidToken() {}
                        override fun notifyException(e: Exception) {}
                    })
                }
            }
        }
    }
}
