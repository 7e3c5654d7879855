/*
 * Declares the user manual screen contract: the presenter lists manuals and downloads one into a
 * given cache directory, and the view receives the list, download start, completion, error and
 * invalid token events.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.presenter.View
import java.io.File

interface UserManualPresenter {

    fun attachView(view: UserManualPresenter.UserManualView)

    fun loadUserManuals(refresh: Boolean)

    fun onDestroy()

    fun startUserManualDownload(userManual: UserManual, cacheDir: File)

    interface UserManualView: View {

        fun showUserManuals(userManuals: List<UserManual>)

        fun showInvalidToken()

        fun onDownloadStarted(userManual: UserManual)

        fun onDownloadUserManualError(errorMessage: ErrorMessage)

        fun onDownloadUserManualCompleted(userManual: UserManual)
    }
}
