/*
 * Declares the contract between the task queue screen and its presenter. The presenter exposes the
 * tasks as live RealmResults, looks tasks up by id, and changes priority, resets or rejects tasks.
 * QueueView receives each outcome, with the affected task id where one applies, and gets errors as
 * ErrorMessage or as exceptions.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.View
import io.realm.RealmResults

interface QueuePresenter {

  interface QueueView : View {

    fun onTasksLoaded()

    fun onTasksEmpty()

    fun onUpdatePriorityError(errorMessage: ErrorMessage, taskId: Int)

    fun onPriorityUpdated(taskId: Int)

    fun onTaskReset(uuid: String, oldTaskId: Int)

    fun onTaskNotReset()

    fun onTaskDiscarded(taskDeleted: Boolean)

    fun onTaskRejected()

    fun tasksMixing(): List<String>

    fun onError(errorMessage: ErrorMessage)

    fun notifyException(e: java.lang.Exception)

    override fun notifyInvalidToken()
  }

  fun attachView(queueView: QueueView)

  fun resume()

  fun pause()

  fun destroy()

  fun getTask(id: Int): Task?

  val tasks: RealmResults<Task>?

  fun updateTaskPriority(id: Int, priority: Int)

  fun resetTask(taskId: Int)

  fun rejectTask(taskId: Int)
}
