/*
 * Connects the user manual screen to two interactors: one lists manuals, and the other downloads a
 * chosen manual into a directory. Results come back by callback and reach the view through helpers
 * that forward only when a view is attached and ready, so events that arrive without one are
 * dropped. onDestroy cancels the download interactor.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import java.io.File

class UserManualPresenterImpl(private val listUserManualInteractor: ListUserManualInteractor,
                              private val downloadUserManualInteractor: DownloadUserManualInteractor): UserManualPresenter {

    private var view: UserManualPresenter.UserManualView? = null

    override fun attachView(view: UserManualPresenter.UserManualView) {
        this.view = view
    }

    /**
     * The list interactor's result goes to showUserManuals, and an invalid token goes to
     * showInvalidToken; no other outcome is handled here.
     */
    override fun loadUserManuals(refresh: Boolean) {
        listUserManualInteractor.execute(object : ListUserManualInteractor.Callback {

            override fun onLoaded(userManualList: List<UserManual>) {
                showUserManuals(userManualList)
            }

            override fun onInvalidToken() {
                notifyInvalidToken()
            }
        })
    }

    override fun onDestroy() {
        downloadUserManualInteractor.cancel()
    }

    /**
     * directory and userManual are set on the shared interactor before execute, so that they are
     * in place when it runs; a later call overwrites both.
     */
    override fun startUserManualDownload(userManual: UserManual, cacheDir: File) {
        downloadUserManualInteractor.directory = cacheDir
        downloadUserManualInteractor.userManual = userManual
        downloadUserManualInteractor.execute(object : DownloadUserManualInteractor.Callback {

            // The start event carries the manual passed in here, while the completion event
            // carries the one the interactor hands back.
            override fun onDownloadStarted() {
                notifyDownloadStarted(userManual)
            }

            override fun onDownloadUserManualError(errorMessage: ErrorMessage) {
                notifyDownloadError(errorMessage)
            }

            override fun onDownloadUserManualCompleted(userManual: UserManual) {
                notifyDownloadCompleted(userManual)
            }
        })
    }

    private fun showUserManuals(userManuals: List<UserManual>) {
        if(view != null && view!!.ready()) {
            view!!.showUserManuals(userManuals)
        }
    }

    private fun notifyInvalidToken() {
        if(view != null && view!!.ready()) {
            view!!.showInvalidToken()
        }
    }

    private fun notifyDownloadStarted(userManual: UserManual) {
        if(view != null && view!!.ready()) {
            view!!.onDownloadStarted(userManual)
        }
    }

    private fun notifyDownloadError(errorMessage: ErrorMessage) {
        if(view != null && view!!.ready()) {
            view!!.onDownloadUserManualError(errorMessage)
        }
    }

    private fun notifyDownloadCompleted(userManual: UserManual) {
        if(view != null && view!!.ready()) {
            view!!.onDownloadUserManualCompleted(userManual)
        }
    }

}
