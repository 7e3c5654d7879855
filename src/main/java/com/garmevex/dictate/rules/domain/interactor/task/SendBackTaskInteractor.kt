/*
 * Contract for sending a task back with a reason; the send-back error returns the reason with the
 * message, and invalid tokens use a separate callback.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface SendBackTaskInteractor : Interactor<SendBackTaskInteractor.Callback> {

    var taskId: Int
    var reason: String

    interface Callback{

        fun onTaskSendBack()
        fun onSendBackError(errorMessage: ErrorMessage, reason: String)
        fun onInvalidToken()
    }
}
