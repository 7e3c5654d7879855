/*
 * Defines how a task's attachments are loaded: loadData(taskId) starts the load, and the Callback
 * receives the list, an error, or an invalid-token signal.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment

interface TaskAttachmentsInteractor : Interactor<TaskAttachmentsInteractor.Callback> {

    interface Callback {
        fun onError(error: ErrorMessage)
        fun notifyInvalidToken()
        fun onTaskAttachmentsLoaded(taskAttachments: List<TaskAttachment>)
    }

    var callback: Callback?

    fun loadData(taskId: Int)
}
