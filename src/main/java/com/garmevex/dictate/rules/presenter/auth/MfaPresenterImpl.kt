/*
 * Forwards both requests to MfaInteractor with the four stored values, which start empty and must
 * be set first. If no interactor is present, the completion is never invoked.
 */
package com.garmevex.dictate.rules.presenter.auth

import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractor
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.presenter.PresenterImpl

class MfaPresenterImpl(interactor: MfaInteractor) :
    PresenterImpl<Unit, MfaInteractor>(interactor), MfaPresenter {
    override var email = ""
    override var password = ""
    override var pushToken = ""
    override var versionNumber = ""
    override fun requestCodeEmail(completion: (response: Result<Unit>) -> Unit) {
        this.interactor?.requestCodeEmail(email, password, pushToken, versionNumber, completion)
    }

    override fun verify(code: String, completion: (response: Result<AuthContainer>) -> Unit) {
        interactor?.verify(email, password, pushToken, code, versionNumber, completion)
    }

}
