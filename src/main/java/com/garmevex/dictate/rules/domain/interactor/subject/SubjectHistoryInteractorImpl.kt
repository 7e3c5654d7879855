/*
 * Handles the subject of the task queue entry keyed by a device file name. addSubjectHistory
 * stores that name and the history flag, execute registers the callback and passes this object to
 * the runner, and run does the Realm work in one transaction timed by a Firebase Performance
 * trace. addSubjectHistory has to be called before execute so that run sees the intended name.
 * completed is posted after every run, whether the transaction wrote, skipped or threw; exceptions
 * are only handed to the logger's emitter.
 */
package com.garmevex.dictate.rules.domain.interactor.subject

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.repository.addSubjectHistoryIfPossible
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.saveNewSubject
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class SubjectHistoryInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<SubjectHistoryInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, SubjectHistoryInteractor {
    private var uuid = ""
    private var subjectHistoryEnabled = false

    private fun notifyCompleted() = mainThread.post {
        callback?.completed()
    }

    override fun addSubjectHistory(fileNameOnDevice: String, subjectHistoryEnabled: Boolean) {
        uuid = fileNameOnDevice
        this.subjectHistoryEnabled = subjectHistoryEnabled
    }

    override fun run() {
        try {
            // Opened outside the inner try, so a failure here skips the finally and goes straight
            // to the outer catch.
            val rlm = Realm.getDefaultInstance()

            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()

            try {
                // Custom subjects are saved; others go to the history when it is enabled
                rlm.executeTransaction {
                    // Returning from the lambda ends the transaction without writes; run carries
                    // on and still posts completed.
                    val user = loadValidUser(rlm) ?: return@executeTransaction
                    val taskQueue = getTaskQueue(rlm, uuid) ?: return@executeTransaction

                    taskQueue.subject?.let { subject ->
                        if (subject.custom) {
                            saveNewSubject(rlm, subject)
                        } else if (subjectHistoryEnabled) {
                            addSubjectHistoryIfPossible(rlm, uuid, user.id, subject)
                        }
                    }
                }
            } finally {
                // Runs even when the transaction throws, so the trace is stopped and Realm closed
                // before the error reaches the outer catch.
                trace.stop()

                rlm.close()
            }
        } catch (err: Exception) {
            LoggerDelegate.emitter?.invoke(err)
        }

        notifyCompleted()
    }

    override fun execute(callback: SubjectHistoryInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(false, this)
    }

}
