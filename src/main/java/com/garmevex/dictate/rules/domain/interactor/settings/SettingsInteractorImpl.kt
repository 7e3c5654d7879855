/*
 * Loads the valid user from the default Realm on the calling thread and hands it to the callback
 * at once. The Realm stays open in a field, so the user object remains usable until close is
 * called.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm

class SettingsInteractorImpl(
    val okHttpClientManager: OkHttpClientManager,
) : SettingsInteractor {

    var realm: Realm? = null
    var user: User? = null

    override var callback: SettingsInteractor.Callback? = null

    /**
     * Set callback first, because the result is delivered synchronously and a null callback drops
     * it.
     */
    override fun loadUser() {
        realm = Realm.getDefaultInstance()
        realm?.apply {
            user = loadValidUser(this)
            user?.let {
                callback?.onUserLoaded(it)
            } ?: callback?.onNoUserFound()
        }
    }

    override fun close() {
        realm?.close()
    }
}
