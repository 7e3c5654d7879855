/*
 * Keeps a live Realm query of the signed-in user's approval tasks and reports to an attached view
 * whether it has rows. resume() reopens the Realm if it is closed, reruns the query, notifies the
 * view once directly and then registers a change listener, so later database changes send the same
 * loaded or empty notice. pause() detaches that listener. Row lookups and approval writes read the
 * stored results, and destroy() closes the Realm.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.home.ApprovalPresenter.ApprovalView
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryApprovalTasks
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class ApprovalPresenterImpl : ApprovalPresenter {

    private var realm: Realm = Realm.getDefaultInstance()
    private var view: ApprovalView? = null

    private var _tasks: RealmResults<Task>? = null

    private fun getRealm(): Realm {
        if(realm.isClosed){
            realm = Realm.getDefaultInstance()
        }
        return realm
    }

    private val realmChangeListener = RealmChangeListener<RealmResults<Task>> { results ->
        when {
            !results.isEmpty() -> notifyTasksLoaded()
            else -> notifyTasksEmpty()
        }
    }

    private fun notifyTasksEmpty() {
        notifyView {
            it.onTasksEmpty()
        }
    }

    private fun notifyTasksLoaded() {
        notifyView {
            it.onTasksLoaded()
        }
    }

    private fun notifyView(block: (ApprovalView) -> Unit) {
        // The view hears nothing unless it is attached and reports ready(). Notices sent while it
        // is not ready are dropped, not queued.
        view?.takeIf { it.ready() }?.let(block)
    }

    override fun attachView(view: ApprovalView) {
        this.view = view
    }

    override fun destroy() {
        getRealm().closeIfNeeded()
    }

    override fun getTask(index: Int): Task? {
        // If the results are missing or invalid, resume() requeries and this call returns null, so
        // a later call can succeed.
        return if (_tasks != null && _tasks!!.isValid) {
            _tasks?.getOrNull(index)
        } else {
            this.resume()
            null
        }
    }

    override fun getTasks(): RealmResults<Task>? {
        return _tasks
    }

    /**
     * Stores the approval flag of the task at index; the change listener then tells the view.
     */
    override fun updateTaskApproval(index: Int, approved: Boolean) {
        // A stale index or invalid results make getTask return null, so nothing is written and no
        // transaction runs.
        val task = getTask(index) ?: return
        getRealm().executeTransaction { task.approved = approved }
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
            _tasks = queryApprovalTasks(getRealm(), user.id)
            when {
                _tasks.isNullOrEmpty() -> notifyTasksEmpty()
                else -> notifyTasksLoaded()
            }
            _tasks?.addChangeListener(realmChangeListener)
        }
    }
}
