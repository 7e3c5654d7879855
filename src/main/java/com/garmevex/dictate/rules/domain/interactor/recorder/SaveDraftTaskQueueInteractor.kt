/*
 * Contract for marking the task queue named by the uuid property as a draft; Callback reports
 * success or error.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface SaveDraftTaskQueueInteractor : Interactor<SaveDraftTaskQueueInteractor.Callback> {
    var uuid: String

    interface Callback {
        fun taskQueueSavedDraft()
        fun taskQueueSaveDraftError()
    }
}
