/*
 * Declares the callback that receives the list of user manuals, or a signal that no valid
 * signed-in user was found.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.UserManual

interface ListUserManualInteractor : Interactor<ListUserManualInteractor.Callback> {

    interface Callback {
        fun onLoaded(userManuals: List<UserManual>)
        fun onInvalidToken()
    }
}
