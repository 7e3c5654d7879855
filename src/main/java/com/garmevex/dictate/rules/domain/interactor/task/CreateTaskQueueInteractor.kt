/*
 * Declares queue insertion: insert stores the values for a new queue entry keyed by uuid, and the
 * callback receives that uuid once insertion finishes.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.Subject

interface CreateTaskQueueInteractor : Interactor<CreateTaskQueueInteractor.Callback> {
    fun insert(uuid: String, userId: Int, priority: Int, groupId: Int, documentTypeId: Int, subject: Subject?)

    interface Callback {
        fun taskQueueInserted(uuid: String);
    }
}
