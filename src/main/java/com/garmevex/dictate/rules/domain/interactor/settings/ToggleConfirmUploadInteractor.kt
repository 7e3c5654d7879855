/*
 * Declares a settings interactor whose Callback reports either a changed upload-confirmation
 * setting or a failure.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface ToggleConfirmUploadInteractor : Interactor<ToggleConfirmUploadInteractor.Callback> {
    interface Callback {
        fun onNotificationChanged()
        fun onNotificationError()
    }
}
