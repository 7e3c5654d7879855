/*
 * Declares the contract for updating queued tasks: an update of one key or a list of keys, each
 * with a FieldType and a typed value, and callback hooks that do nothing by default.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.helper.FieldType

interface UpdateTaskQueueInteractor : Interactor<UpdateTaskQueueInteractor.Callback> {
    interface Callback {
        fun onInvalidToken() {}
        fun taskQueueUpdated() {}
        fun taskQueueAttachmentInserted() {}
        fun taskQueueAttachmentRemoved() {}
    }

    fun <T> update(key: String, type: FieldType, value: T)

    fun <T> update(keys: List<String>, type: FieldType, value: T)
}
