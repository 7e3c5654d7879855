/*
 * Sets or clears the PIN by handing it to RegisterSecurityPinInteractor with itself as the
 * callback, and answers hasPIN by reading the valid user from a short-lived Realm instance.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractor
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm

class RegisterSecurityPinPresenterImpl(private val interactor: RegisterSecurityPinInteractor) : RegisterSecurityPinPresenter, RegisterSecurityPinInteractor.Callback {

    private var view: RegisterSecurityPinPresenter.RegisterSecurityPinView? = null

    override fun attachView(view: RegisterSecurityPinPresenter.RegisterSecurityPinView) {
        this.view = view
    }

    override fun updateSecurityPin(pin: String) {
        interactor.securityPin = pin
        interactor.execute(this)
    }

    override fun deleteCurrentSecurityPin() {
        // A null PIN is the removal request; the same interactor and callback are reused.
        interactor.securityPin = null
        interactor.execute(this)
    }

    /**
     * Any exception goes to LoggerDelegate.emitter when one is set and the answer becomes false,
     * just as it is when no valid user exists.
     */
    override fun hasPIN(): Boolean {
        return try {
            val realm = Realm.getDefaultInstance()
            val user = loadValidUser(realm)
            val hasPin = user?.securityPin != null
            realm.close()
            hasPin
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            false
        }
    }

    override fun onSecurityPinUpdated() {
        view?.onSecurityPinUpdated()
    }
}
