/*
 * Declares a subject-list interactor configured through mutable properties: date filter, search
 * text, page and limit, list type, an all-subjects flag and history settings. It answers with a
 * ListCount on success or an ErrorMessage on failure.
 */
package com.garmevex.dictate.rules.domain.interactor.subject

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import java.util.Date

interface SubjectInteractor : Interactor<SubjectInteractor.Callback> {
    interface Callback {
        fun onSuccess(result: ListCount)
        fun onError(message: ErrorMessage)
    }

    var dateFilter: Date?
    var searchQuery: String

    var searchPage: Int
    var searchLimit: Int

    var listType: String?
    var allSubjects: Boolean

    var subjectHistorySettings: SubjectHistorySettings?
    var subjectHistoryEnabled: Boolean
}
