/*
 * Declares an interactor contract for updating the user's signature from an optional file,
 * reporting success or an ErrorMessage to its callback.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import java.io.File

interface UpdateUserSignatureInteractor : Interactor<UpdateUserSignatureInteractor.Callback> {

    var file: File?

    interface Callback {
        fun onUserSignatureUpdated()

        fun onError(errorMessage: ErrorMessage)
    }
}
