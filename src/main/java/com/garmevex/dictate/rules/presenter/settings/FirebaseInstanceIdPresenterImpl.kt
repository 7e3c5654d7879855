/*
 * Forwards a push token and app details to FirebaseTokenInteractor and maps its two outcomes onto
 * the view inherited from PresenterImpl.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.PresenterImpl

class FirebaseInstanceIdPresenterImpl(interactor: FirebaseTokenInteractor) : PresenterImpl<FirebaseInstanceIdPresenter.FirebaseIdView, FirebaseTokenInteractor>(interactor), FirebaseInstanceIdPresenter {

    /**
     * Afterwards update does nothing, because the interactor is null and the let block is skipped.
     */
    override fun invalidate() {
        view = null
        interactor = null
    }

    override fun update(applicationName: String, token: String, appFileSize: Long, systemVersion: String) {
        interactor?.let { it ->
            it.applicationName = applicationName
            it.firebaseToken = token
            it.appFileSize = appFileSize
            it.systemVersion = systemVersion
            it.execute(object : FirebaseTokenInteractor.Callback {
                override fun onTokenUpdated() {
                    view?.updated()
                }

                // Every token error, with or without a message, is shown as showNoUserFound.
                override fun onTokenUpdatedError(message: ErrorMessage?) {
                    view?.showNoUserFound()
                }
            })
        }
    }
}
