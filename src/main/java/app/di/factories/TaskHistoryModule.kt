/*
 * Binds the task history interactor and presenter plus an interactor for updating task priority,
 * each returned as its interface exactly as received, with no state and no required call order.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenter
import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenterImpl

class TaskHistoryModule {

    fun provideTaskHistoryInteractor(taskHistoryInteractorImpl: TaskHistoryInteractorImpl): TaskHistoryInteractor {
        return taskHistoryInteractorImpl
    }

    fun provideTaskHistoryPresenter(taskHistoryPresenterImpl: TaskHistoryPresenterImpl): TaskHistoryPresenter {
        return taskHistoryPresenterImpl
    }

    /**
     * The priority-update binding sits beside the history bindings and, like them, only narrows
     * the given implementation to its interface type.
     */
    fun provideUpdateTaskPriorityInteractor(updateTaskPriorityInteractor: UpdateTaskPriorityInteractorImpl): UpdateTaskPriorityInteractor {
        return updateTaskPriorityInteractor
    }
}
