/*
 * Declares synchronous loading of the signed-in user, with callbacks for a found or missing user,
 * and a close for its storage.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.model.User

interface SettingsInteractor {

    fun loadUser()
    fun close()

    var callback: Callback?

    interface Callback {
        fun onUserLoaded(user: User)
        fun onNoUserFound()
    }
}
