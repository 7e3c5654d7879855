/*
 * Flips the stored user's confirmUploadEnabled flag in the local Realm database and reports the
 * outcome through the main-thread poster. execute stores the callback and hands this object to the
 * runner, which then calls run. run makes the change inside one Realm transaction, timed by a
 * Firebase performance trace.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class ToggleConfirmUploadInteractorImpl constructor(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<ToggleConfirmUploadInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor,
    ToggleConfirmUploadInteractor {

    private fun notifyError() {
        this.mainThread.post { this.callback?.onNotificationError() }
    }

    private fun notifySuccess() {
        this.mainThread.post { this.callback?.onNotificationChanged() }
    }

    override fun run() {
        try {
            val realm = Realm.getDefaultInstance()
            try {

            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())

            trace.start()

            // A missing user leaves the data unchanged, yet the transaction still completes and
            // the interactor reports success.
            realm.executeTransaction {
                val user = loadValidUser(it)

                if (user != null) {
                    user.confirmUploadEnabled = !user.confirmUploadEnabled
                }
            }

            trace.stop()

            } finally {
                // The Realm is closed even when the transaction throws; the exception then reaches
                // the outer catch, which logs it and posts the error callback instead of success.
                realm.close()
            }

            this.notifySuccess()
        } catch (throwable: Exception) {
            LoggerDelegate.emitter?.invoke(throwable)
            this.notifyError()
        }
    }

    override fun execute(callback: ToggleConfirmUploadInteractor.Callback) {
        this.configCallback(callback)

        this.interactorExecutor.run(task = this)
    }
}
