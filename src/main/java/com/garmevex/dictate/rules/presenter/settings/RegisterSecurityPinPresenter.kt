/*
 * Contract for setting, clearing and checking the user's security PIN, with a view told when a
 * change has been saved.
 */
package com.garmevex.dictate.rules.presenter.settings

import com.garmevex.dictate.rules.presenter.View

interface RegisterSecurityPinPresenter {

    fun attachView(view: RegisterSecurityPinView)

    fun updateSecurityPin(pin: String)

    fun deleteCurrentSecurityPin()

    fun hasPIN(): Boolean

    interface RegisterSecurityPinView: View {
        fun onSecurityPinUpdated()
    }
}
