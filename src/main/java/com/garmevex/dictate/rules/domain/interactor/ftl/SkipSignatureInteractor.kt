/*
 * Contract for skipping a user's signature step: set callback, then call skipSignature with the
 * user.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User

interface SkipSignatureInteractor {

    var callback: Callback?

    fun skipSignature(user: User)

    interface Callback {
        fun onSignatureSkipped()
        fun onError(errorMessage: ErrorMessage)
    }
}
