/*
 * Holds login credentials set beforehand and offers e-mail code requests and code verification,
 * each answering through a Result callback.
 */
package com.garmevex.dictate.rules.presenter.auth

import com.garmevex.dictate.rules.domain.mappable.AuthContainer

interface MfaPresenter {
    var email: String
    var password: String
    var pushToken: String
    var versionNumber: String

    fun requestCodeEmail(completion: (response: Result<Unit>) -> Unit)
    fun verify(code: String, completion: (response: Result<AuthContainer>) -> Unit)
}
