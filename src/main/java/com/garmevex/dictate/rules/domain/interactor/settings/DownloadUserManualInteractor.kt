/*
 * Contract for downloading a user manual into a directory, with cancellation, reporting the start,
 * completion with the manual, or an error through Callback.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual

import java.io.File

interface DownloadUserManualInteractor : Interactor<DownloadUserManualInteractor.Callback> {
    var userManual: UserManual?
    var directory: File?

    fun cancel()

    interface Callback {
        fun onDownloadStarted()
        fun onDownloadUserManualCompleted(userManual: UserManual)
        fun onDownloadUserManualError(errorMessage: ErrorMessage)
    }
}
