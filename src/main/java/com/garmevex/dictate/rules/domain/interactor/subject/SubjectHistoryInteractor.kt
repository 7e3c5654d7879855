/*
 * Declares an interactor fed a device file name and history flag through addSubjectHistory,
 * reporting only completed when finished.
 */
package com.garmevex.dictate.rules.domain.interactor.subject

import com.garmevex.dictate.rules.domain.interactor.Interactor

interface SubjectHistoryInteractor : Interactor<SubjectHistoryInteractor.Callback> {
    interface Callback {
        fun completed()
    }

    fun addSubjectHistory(fileNameOnDevice: String, subjectHistoryEnabled: Boolean)
}
