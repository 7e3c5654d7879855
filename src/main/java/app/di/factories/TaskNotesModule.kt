/*
 * Supplies the task notes interactor, the add-task-notes interactor and the task notes presenter.
 * Each provider returns its argument as the interface, with no state kept between calls and no
 * required call order.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractor
import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractorImpl
import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenter
import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenterImpl

class TaskNotesModule {

    /**
     * Adding notes has its own interface, separate from TaskNotesInteractor, bound from its own
     * implementation class.
     */
    fun provideAddTaskNotesInteractor(addTaskNotesInteractorImpl: AddTaskNotesInteractorImpl): AddTaskNotesInteractor {
        return addTaskNotesInteractorImpl
    }

    fun provideTaskNotesInteractor(taskNotesInteractorImpl: TaskNotesInteractorImpl): TaskNotesInteractor {
        return taskNotesInteractorImpl
    }

    fun provideTaskNotesPresenter(taskNotesPresenterImpl: TaskNotesPresenterImpl): TaskNotesPresenter {
        return taskNotesPresenterImpl
    }
}
