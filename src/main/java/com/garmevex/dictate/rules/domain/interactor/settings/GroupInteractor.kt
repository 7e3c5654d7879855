/*
 * Declares the callback through which a group sync reports an error, a missing or rejected token,
 * or a finished sync.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface GroupInteractor : Interactor<GroupInteractor.Callback> {

    interface Callback {
        fun onError(error: ErrorMessage)
        fun onInvalidToken()
        fun onSyncFinished()
    }
}
