/*
 * Defines how the approval screen and its presenter talk: lifecycle calls, task lookup by index
 * and approval updates go to the presenter, and load, empty, no-user and error notices go to the
 * view.
 */
package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.View
import io.realm.RealmResults

interface ApprovalPresenter {

    fun attachView(view: ApprovalView)
    fun destroy()
    fun pause()
    fun resume()
    fun getTask(index: Int): Task?
    fun getTasks(): RealmResults<Task>?
    fun updateTaskApproval(index: Int, approved: Boolean)

    interface ApprovalView : View {

        fun onTasksLoaded()
        fun onTasksEmpty()
        fun showNoUser(noUser: Boolean)
        fun showError(errorMessage: ErrorMessage)
    }
}
