/*
 * Contract for sending the current push token with app details and telling a view whether it was
 * accepted.
 */
package com.garmevex.dictate.rules.presenter.settings

interface FirebaseInstanceIdPresenter {

    var view: FirebaseIdView?

    fun update(applicationName: String, token: String, appFileSize: Long, systemVersion: String)

    fun invalidate()

    interface FirebaseIdView {
        fun updated()
        fun showNoUserFound()
    }
}
