/*
 * Contract for a group settings screen: requestIfNeeded syncs and loads the user's groups,
 * getGroups and getGroup read the loaded user, and updateGroup sends a chosen group by position.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.presenter.View

interface GroupPresenter {

    fun attachView(view: GroupView)

    fun updateGroup(position: Int, appVersionValue: String, applicationName: String, appFileSize: Long, pushToken: String, systemVersion: String)

    fun requestIfNeeded(silent: Boolean)

    fun getGroups(): List<Group>?
    fun getGroup(): Group?

    fun destroy()

    interface GroupView: View {
        fun showLoading()
        fun onSuccess()
        fun onEmpty()
        fun onError(message: ErrorMessage)
        fun onInvalidToken()
        // Called once a group update has finished syncing its document types.
        fun onDocumentTypeSynchronized()
    }
}
