/*
 * Fetches a group's document types from the server and stores them in Realm, posting results to
 * the callback on the main thread. execute configures the callback and schedules run. run reads
 * the token and the default document type from the valid user and fills in groupId from the user's
 * group if it is unset. It then requests the types and, on success, writes them in a transaction
 * timed by a Firebase Performance trace. If okHttpClientManager is null, run does nothing and no
 * callback fires.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getDocumentTypes

import io.realm.Realm

import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class DocumentTypeInteractorImpl(interactorExecutor: InteractorRunner, mainThread: TaskPoster, okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<DocumentTypeInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, DocumentTypeInteractor {

    /**
     * A value of -1 means no group is set; run then takes the id from the user's group, and that
     * id stays set for later runs.
     */
    private var _groupId: Int = -1

    override var groupId: Int
        get() = _groupId
        set(groupId) {
            _groupId = groupId
        }

    // Notify that the token is no longer valid.
    private fun notifyInvalidToken(): Boolean {
        // The Boolean returned by post is passed back, but the callers in run ignore it.
        return mainThread.post {
            callback?.onInvalidToken()
        }
    }

    private fun notifySyncError(errorMessage: ErrorMessage): Boolean {
        return mainThread.post {
            callback?.onError(errorMessage)
        }
    }

    // Notify that the document types have been synchronized.
    private fun notifySyncFinished(): Boolean {
        return mainThread.post {
            callback?.onSyncFinished()
        }
    }

    override fun run() {
        try {
            okHttpClientManager?.let { okHttpClient ->
                var token = ""
                var defaultDocumentTypeId = 0

                val realm = Realm.getDefaultInstance()
                loadValidUser(realm)?.apply {
                    if (this@DocumentTypeInteractorImpl.groupId == -1)
                        group?.let { this@DocumentTypeInteractorImpl.groupId = it.id }

                    token = this.token
                    // The default is the user's document type id, otherwise the group's
                    // defaultTemplateId, otherwise 0; for example, a user with no document type in
                    // a group whose template is 7 yields 7.
                    defaultDocumentTypeId = this.documentType?.id ?: this.group?.defaultTemplateId ?: 0
                }
                // The Realm is closed before the network call, so only the copied token and id are
                // used after this point.
                realm.close()

                // Load the document types of the group from the server.
                if (token.isNotEmpty() && groupId != -1) {
                    // The request is made only when there is a token and a resolved group.
                    getDocumentTypes(okHttpClient.instance, okHttpClient.baseUrl, token, groupId,
                        { newDocumentTypes: List<DocumentType> ->

                            val realm = Realm.getDefaultInstance()
                            /* Performance monitoring */
                            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                            trace.start()
                            // The finally block stops the trace and closes the Realm even if the
                            // transaction throws; in that case notifySyncFinished is not reached.
                            try {
                            realm.executeTransaction {
                                updateDocumentType(realm, groupId, newDocumentTypes, defaultDocumentTypeId)
                            }
                            } finally {
                            trace.stop()
                            /* Stop performance monitoring */
                            realm.close()
                            }

                            notifySyncFinished()
                        },
                        { errorMessage ->

                            if (errorMessage.code == 401) {
                                // A 401 response means the server rejected the token, so every
                                // stored user is invalidated before the callback is told.
                                invalidateAllUsers()
                                notifyInvalidToken()
                            } else {
                                notifySyncError(errorMessage)
                            }
                        })

                } else {
                    // A missing token or an unresolved group is also reported as an invalid token.
                    notifyInvalidToken()
                }
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            // Exceptions are reported as an ErrorMessage with both codes set to -1 and the
            // exception message, or empty text if it has none.
            notifySyncError(ErrorMessage(-1, -1, e.message ?: ""))
        }
    }

    override fun execute(callback: DocumentTypeInteractor.Callback) {
        configCallback(callback)

        interactorExecutor.run(retry = false, task = this)
    }
}
