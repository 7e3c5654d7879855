/*
 * Produces the list of downloadable user manuals, but only for a signed-in user with a stored
 * token. run checks for a valid user in the default Realm. It then builds a fixed list of three
 * manuals whose paths sit under the client's static content URL and posts it to the callback on
 * the main thread. No request is made for the list itself, and a missing user, an empty token or
 * any exception is reported as an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster
import java.util.Date

class ListUserManualInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<ListUserManualInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager,
), Interactor, ListUserManualInteractor {

    override fun run() {
        try {
            // The Realm is closed in finally inside the run block, and the pair (0, "") stands in
            // for no user, which the check below rejects.
            val (id, token) = Realm.getDefaultInstance()?.run {
                try {
                    (loadValidUser(this))?.let {
                        val userId = it.id
                        val userToken = it.token
                        userId to userToken
                    } ?: null
                } finally {
                    close()
                }
            } ?: (0 to "")
            if (id == 0 || token.isEmpty()) {
                notifyInvalidToken()
                return
            }
            // Without a client manager nothing is posted at all, neither a list nor an invalid
            // token.
            okHttpClientManager?.let { client ->
                val userManualList = listOf(
                    UserManual(
                        name = "App manual",
                        filename = "author-app-android-v1.1.pdf",
                        path = "${client.staticCommonContentUrl}/user-manual/",
                        updateAt = Date(1627501191000),
                    ),
                    UserManual(
                        name = "Mobile App Security",
                        filename = "examplecorp-mobile-app-security.pdf",
                        path = "${client.staticCommonContentUrl}/user-manual/",
                        updateAt = Date(1622588738559),
                    ),
                    UserManual(
                        name = "Improved Patient List",
                        filename = "new-patient-list-android.pdf",
                        path = "${client.staticCommonContentUrl}/user-manual/",
                        updateAt = Date(1622588738559),
                    ),
                )
                notifyLoaded(userManualList)
            }
        } catch (exception: Exception) {
            notifyInvalidToken()
        }
    }

    override fun execute(callback: ListUserManualInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    private fun notifyLoaded(list: List<UserManual>) =
        mainThread.post {
            callback?.onLoaded(list)
        }

    private fun notifyInvalidToken() =
        mainThread.post {
            callback?.onInvalidToken()
        }
}
