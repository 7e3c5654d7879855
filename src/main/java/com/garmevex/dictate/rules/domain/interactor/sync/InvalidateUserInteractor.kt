package com.garmevex.dictate.rules.domain.interactor.sync

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * Configured through removeSecurityPin. The outcome arrives through Callback, either success or an
 * ErrorMessage.
 */
interface InvalidateUserInteractor : Interactor<InvalidateUserInteractor.Callback> {

    var removeSecurityPin: Boolean

    interface Callback {
        /**
         * Method called if the user is correctly invalidated.
         */
        fun onUserInvalidated()

        /**
         * Method called if something went wrong during the invalidate.
         */
        fun onUserInvalidateError(message: ErrorMessage)
    }
}
