/*
 * Searches subjects on the server for the logged-in user and flags which results already appear in
 * the local subject history. Callers set the search fields, then call execute, which stores the
 * callback and hands this object to the executor, which calls run. run reads the user and the
 * history from Realm and closes it. It then passes the search fields to syncSubject, and the
 * result or error is posted back through mainThread to the callback.
 */
package com.garmevex.dictate.rules.domain.interactor.subject

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.SubjectHistory
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.repository.deleteAllOldSubjectHistory
import com.garmevex.dictate.rules.domain.repository.deleteAllSubjectHistory
import com.garmevex.dictate.rules.domain.repository.loadAllSubjectHistory
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.syncSubject
import io.realm.Realm
import java.util.Date
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class SubjectInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<SubjectInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, SubjectInteractor {
    private var _allSubjects: Boolean = false
    private var _dateFilter: Date? = null
    private var _listType: String? = null
    private var _searchPage: Int = 0
    private var _subjectHistoryEnabled: Boolean = false
    private var _subjectHistorySettings: SubjectHistorySettings? = null
    private var _searchQuery: String = ""
    /**
     * Page size sent to syncSubject; the other search inputs start empty, zero, false or null
     * until a caller sets them.
     */
    private var _searchLimit: Int = 10

    override var allSubjects: Boolean
        get() = _allSubjects
        set(value) { _allSubjects = value }

    override var dateFilter: Date?
        get() = _dateFilter
        set(value) { _dateFilter = value }

    override var listType: String?
        get() = _listType
        set(value) { _listType = value }

    override var searchLimit: Int
        get() = _searchLimit
        set(value) { _searchLimit = value }

    override var searchPage: Int
        get() = _searchPage
        set(value) { _searchPage = value }

    override var searchQuery: String
        get() = _searchQuery
        set(value) { _searchQuery = value }

    override var subjectHistoryEnabled: Boolean
        get() = _subjectHistoryEnabled
        set(value) { _subjectHistoryEnabled = value }

    override var subjectHistorySettings: SubjectHistorySettings?
        get() = _subjectHistorySettings
        set(value) { _subjectHistorySettings = value }

    override fun run() {
        // Without history settings the run ends here and no callback fires.
        val subjectHistorySettings = _subjectHistorySettings ?: return

        var openRealm: Realm? = null
        try {
            var subjectHistorySubjects = arrayOf<SubjectHistory>()
            var userToken: String
            var patientDateFilter: Boolean

            // openRealm keeps a handle so the catch block can close the instance if a later step
            // throws before the close below.
            val realm = Realm.getDefaultInstance().also { openRealm = it }

            loadValidUser(realm).also {
                if (it == null) {
                    userToken = ""
                    patientDateFilter = false
                } else {
                    userToken = it.token
                    patientDateFilter = it.userSettings?.disablePatientDateFilter ?: false

                    // History is read only when a user exists; with history enabled, old entries
                    // are first pruned according to the settings, then the rest are copied out of
                    // Realm so the objects stay usable after the instance is closed.
                    subjectHistorySubjects =
                        if(subjectHistoryEnabled) {
                            deleteAllOldSubjectHistory(realm, subjectHistorySettings)
                            loadAllSubjectHistory(realm, it.id).map {
                                realm.copyFromRealm(it)
                            }.toTypedArray()
                        }
                        else {
                            // Disabling history wipes every stored entry, so no row can later be
                            // matched against the history.
                            deleteAllSubjectHistory(realm)
                            arrayOf()
                        }
                }
            }

            // The instance is closed before the network call, whose results arrive through the
            // lambdas below.
            realm.close()

            // No user, or an empty token, ends the run without notifying the callback.
            if (userToken.isEmpty()) return

            okHttpClientManager?.run {
                // When the user's settings disable the patient date filter, null is sent in place
                // of dateFilter.
                val date = if (patientDateFilter) null else dateFilter

                syncSubject(
                    instance, baseUrl, searchQuery, searchLimit,
                    searchPage, allSubjects, date, listType ?: "",
                    userToken,
                    {
                        // Each returned row gets alreadyInUse from isOnSubjectHistory against the
                        // detached history, then rows are ordered by that flag; sortedBy is
                        // stable, so server order holds within each group.
                        val rows = it.rows.map {
                            it.apply {
                                alreadyInUse = isOnSubjectHistory(subjectHistorySubjects)
                            }
                        }.sortedBy { it.alreadyInUse }

                        notifySuccess(ListCount(it.count, rows))
                    },
                    {
                        notifyError(it)
                    }
                )
            }

        } catch (e: Exception) {
            // Failures are only logged and the callback is not told; the instance is closed here
            // only if it is still open.
            LoggerDelegate.emitter?.invoke(e)
            openRealm?.takeIf { !it.isClosed }?.close()
        }
    }

    override fun execute(callback: SubjectInteractor.Callback) {
        // configCallback must run first so that run and the notify helpers see this callback.
        configCallback(callback)
        interactorExecutor.run(interactor = this)
    }

    /**
     * Both helpers post to mainThread so the callback runs there, and they return whatever post
     * reports.
     */
    private fun notifyError(message: ErrorMessage): Boolean {
        return mainThread.post {
            callback?.onError(message)
        }
    }

    private fun notifySuccess(count: ListCount): Boolean {
        return mainThread.post {
            callback?.onSuccess(count)
        }
    }
}
