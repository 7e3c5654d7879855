/*
 * Fetches one page of the user's task history, optionally filtered by a date range and search
 * text. execute only registers the callback and starts no work. Each loadData call saves its page,
 * range and query and passes this instance to the interactor runner, whose run reads the Realm
 * user token and calls getTaskHistory. Results, errors and invalid-token signals are posted to
 * mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.getTaskHistory
import io.realm.Realm
import org.threeten.bp.LocalDate
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

class TaskHistoryInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: TaskPoster,
        okHttpClientManager: OkHttpClientManager
): InteractorImpl<TaskHistoryInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), Interactor, TaskHistoryInteractor
{
    // Zero-based page index, which is multiplied by TASK_HISTORY_LIMIT to get the request offset.
    private var page: Int = 0
    private var dateRange: ClosedRange<LocalDate>? = null
    private var searchQuery: String = ""

    override fun execute(callback: TaskHistoryInteractor.Callback)
    {
        configCallback(callback)
    }

    override fun loadData(page: Int, dates: ClosedRange<LocalDate>?, searchText: String)
    {
        this.page = page
        this.dateRange = dates
        searchQuery = searchText
        interactorExecutor.run(this)
    }

    override fun run()
    {
        val realm = Realm.getDefaultInstance()
        val userToken = loadValidUser(realm)?.token ?: ""
        realm.close()

        // Unlike the 401 case below, an empty token reports invalid-token without calling
        // invalidateAllUsers.
        if (userToken.isEmpty()) {
            notifyInvalidToken()
            return
        }

        // Pages are fixed-size slices: with a limit of 10, page 3 asks for items starting at
        // offset 30.
        val offset = TASK_HISTORY_LIMIT * page
        // If the client manager or its instance is null, nothing is requested and no callback
        // fires.
        okHttpClientManager?.instance?.apply {
            getTaskHistory(
                    this,
                    okHttpClientManager!!.baseUrl,
                    userToken,
                    dateRange,
                    TASK_HISTORY_LIMIT,
                    offset,
                    searchQuery,
                    { result ->
                        notifyTasksLoaded(result)
                    },
                    { error ->
                        if (error.code == 401) {
                            // Only a 401 clears stored users; every other code, including 400,
                            // goes to onError.
                            invalidateAllUsers()
                            notifyInvalidToken()
                        }
                        else notifyError(error)
                    }
            )
        }
    }

    private fun notifyTasksLoaded(result: TaskHistoryResult?) {
        mainThread.post {
            callback?.onTasksLoaded(result)
        }
    }

    private fun notifyError(error: ErrorMessage) {
        mainThread.post {
            callback?.onError(error)
        }
    }

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }
}
