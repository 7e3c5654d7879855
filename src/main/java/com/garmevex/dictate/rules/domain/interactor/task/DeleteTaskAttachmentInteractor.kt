/*
 * Declares attachment deletion: delete takes the attachment to remove, and the callback receives
 * either that attachment on success, an error message, or an invalid-token signal.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

interface DeleteTaskAttachmentInteractor : Interactor<DeleteTaskAttachmentInteractor.Callback> {

    fun delete(taskAttachment: TaskAttachment);


    var callback: Callback?

    interface Callback {
        fun onDeleteTaskAttachmentError(help: ErrorMessage)
        fun onTaskAttachmentDeleted(taskAttachment: TaskAttachment);
        fun notifyInvalidToken()
    }
}
