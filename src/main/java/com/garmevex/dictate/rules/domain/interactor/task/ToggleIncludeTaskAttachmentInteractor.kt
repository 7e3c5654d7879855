/*
 * Contract for switching whether a task attachment is included. toggleInclude starts the work, and
 * results arrive through Callback; errors carry the attachment they concern.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

interface ToggleIncludeTaskAttachmentInteractor: Interactor<ToggleIncludeTaskAttachmentInteractor.Callback> {
    var callback: Callback?

    fun toggleInclude(taskAttachment: TaskAttachment)


    interface Callback {
        fun onTaskAttachmentUpdated(taskAttachment: TaskAttachment)
        fun onToggleIncludeTaskAttachmentError(errorMessage: ErrorMessage, taskAttachment: TaskAttachment )

        fun notifyInvalidToken()
    }
}
