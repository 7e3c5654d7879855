/*
 * Declares the contract for toggling pending-approval push notifications; its fields carry app and
 * device details that the implementation copies into the settings request.
 */
package com.garmevex.dictate.rules.domain.interactor.settings

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface ToggleReceiveNotificationInteractor : Interactor<ToggleReceiveNotificationInteractor.Callback> {
    var pushToken: String?
    var appVersionValue: String
    var applicationName: String
    var appFileSize: Long
    var systemVersion: String

    interface Callback {
        fun onNotificationChanged()
        fun onNotificationError()
    }
}
