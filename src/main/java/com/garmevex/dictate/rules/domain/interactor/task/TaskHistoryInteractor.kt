/*
 * Contract for paged task history: loadData takes a page, an optional date range and search text,
 * and Callback receives the result, an invalid-token signal or an ErrorMessage.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import org.threeten.bp.LocalDate

interface TaskHistoryInteractor : Interactor<TaskHistoryInteractor.Callback>
{
    interface Callback
    {
        fun onTasksLoaded(result: TaskHistoryResult?)
        fun notifyInvalidToken()
        fun onError(errorMessage: ErrorMessage)
    }

    var callback: Callback?
    fun loadData(page: Int, dates: ClosedRange<LocalDate>?, searchText: String)
}
