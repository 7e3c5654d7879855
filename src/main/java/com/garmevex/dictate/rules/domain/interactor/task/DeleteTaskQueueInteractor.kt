/*
 * Contract for deleting a single task queue: the caller sets directory and uuid before execute,
 * and taskQueueDeleted signals completion.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface DeleteTaskQueueInteractor : Interactor<DeleteTaskQueueInteractor.Callback> {
    interface Callback {
        fun taskQueueDeleted()
    }

    var directory: String

    var uuid: String
}
