/*
 * Declares a task that stores securityPin and reports back once the stored pin has been updated.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface RegisterSecurityPinInteractor : Interactor<RegisterSecurityPinInteractor.Callback> {

    var securityPin: String?

    interface Callback {
        fun onSecurityPinUpdated()
    }
}
