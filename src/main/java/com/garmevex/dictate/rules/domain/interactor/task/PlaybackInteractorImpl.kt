/*
 * Stores play/pause state for tasks in Realm on a background runner, then calls a no-argument
 * callback on the main thread. Callers set taskId and playPauseStatus before execute. A taskId of
 * -1 resets tasks to INIT. Otherwise the chosen task gets the requested status and the other
 * queried tasks are reset, so at most one queried task holds a non-INIT state. The database write
 * is timed with a Firebase Performance trace.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.repository.queryAllTasksUpdatePlaybackStatus
import com.garmevex.dictate.rules.domain.repository.queryAllTasksUpdatePlaybackStatusNotInit
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class PlaybackInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: TaskPoster
) : InteractorImpl<() -> Unit>(interactorExecutor, mainThread), Interactor, PlaybackInteractor {

    override var taskId: Int = -1


    override var playPauseStatus: PlayPauseStatus? = null

    override fun run() {

        // With no status set, the database is left untouched, but the callback is still posted.
        playPauseStatus?.also {status ->
            val rm = Realm.getDefaultInstance()

            val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()

            rm.executeTransaction {

                // -1 means no task is chosen, so every task the query returns is reset to INIT.
                if (taskId == -1) {
                    queryAllTasksUpdatePlaybackStatusNotInit(rm).forEach { task ->
                        task.playPauseStatus = PlayPauseStatus.INIT.value
                    }
                } else {
                    // For example, with taskId 5, task 5 gets the status and task 7 from the same
                    // query is reset to INIT.
                    queryAllTasksUpdatePlaybackStatus(rm, id = taskId).forEach { task ->
                        if (task.id == taskId) task.playPauseStatus = status.value
                        else task.playPauseStatus = PlayPauseStatus.INIT.value
                    }
                }


            }

            trace.stop()
            rm.close()
        }

        // The callback is posted only if one is set when run reaches this point.
        if (callback != null) {
            mainThread.post { callback?.invoke() }
        }
    }

    override fun execute(callback: () -> Unit) {
        this.callback = callback
        interactorExecutor.run(task = this@PlaybackInteractorImpl)
    }
}
