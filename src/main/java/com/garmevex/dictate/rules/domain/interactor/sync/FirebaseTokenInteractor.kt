package com.garmevex.dictate.rules.domain.interactor.sync

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * Sends the Firebase token and device details to user settings. Set all four properties before
 * execute.
 */
interface FirebaseTokenInteractor : Interactor<FirebaseTokenInteractor.Callback> {
    var applicationName: String
    var firebaseToken: String
    var appFileSize: Long
    var systemVersion: String

    interface Callback {
        /**
         * Method called when the token has been updated successfully.
         */
        fun onTokenUpdated()

        /**
         * Method called when something went wrong during the execution.
         */
        fun onTokenUpdatedError(message: ErrorMessage? = null)
    }
}
