/*
 * Syncs the signed-in user's author groups from the server into local storage on a worker thread.
 * run reads the valid user's id and token from the default Realm and closes it before any network
 * call. It then fetches the groups with that token and saves them mapped to the group model.
 * Results go back through the main-thread poster as sync finished, invalid token or error, and any
 * exception thrown while running is reported as an invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.mapToGroup
import com.garmevex.dictate.rules.domain.repository.saveGroups
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getAuthorGroups
import io.realm.Realm
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class GroupInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<GroupInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager,
), Interactor, GroupInteractor {

    override fun run() {
        try {
            val client = okHttpClientManager ?: return
            val realm = Realm.getDefaultInstance()
            // Falls back to id 0 and an empty token when no valid user is stored; the check below
            // treats that pair as not signed in.
            val (id, token) = try {
                (realm?.let { loadValidUser(it) } ?: null)?.let {
                    val userId = it.id
                    val userToken = it.token
                    userId to userToken
                } ?: (0 to "")
            } finally {
                // Closing in finally releases the Realm even if loading the user throws, and id
                // and token are already copied into plain values, so nothing from the Realm is
                // used after it closes.
                realm?.close()
            }
            if (id == 0 || token.isEmpty()) {
                notifyInvalidToken()
                return
            }
            getAuthorGroups(client.instance, baseUrl = client.baseUrl,
                userToken = token,
                success = {
                    saveGroups(it.mapToGroup())
                    notifySyncFinished()
                },
                error = {
                    // 401 means the stored token is no longer accepted
                    if (it.code == 401) {
                        // invalidateAllUsers runs before the callback is posted, so the stored
                        // users are already updated when onInvalidToken arrives.
                        invalidateAllUsers()
                        notifyInvalidToken()
                    } else {
                        notifyError(it)
                    }
                }
            )
        } catch (exception: Exception) {
            // Storage or request failures that throw land here and surface as an invalid token,
            // not through onError.
            notifyInvalidToken()
        }
    }

    override fun execute(callback: GroupInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(task = this)
    }

    private fun notifyError(error: ErrorMessage) =
        mainThread.post {
            callback?.onError(error)
        }

    private fun notifyInvalidToken() =
        mainThread.post {
            callback?.onInvalidToken()
        }

    private fun notifySyncFinished() =
        mainThread.post {
            callback?.onSyncFinished()
        }
}
