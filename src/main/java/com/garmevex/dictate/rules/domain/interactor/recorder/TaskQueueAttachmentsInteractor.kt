/*
 * Contract for changing a task queue's attachments by index. Callers can delete an attachment
 * together with its thumbnail file or set whether it is included, and Callback.completed reports
 * back.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.interactor.Interactor

import java.io.File

interface TaskQueueAttachmentsInteractor : Interactor<TaskQueueAttachmentsInteractor.Callback> {
    fun deleteTaskAttachment(uuid: String, index: Int, thumbnail: File)
    fun includeTaskAttachment(uuid: String, index: Int, include: Boolean)
    /**
     * Declared as a mutable property, so callers can set or clear the callback directly.
     */
    var callback: Callback?

    interface Callback {
        fun completed()
    }
}
