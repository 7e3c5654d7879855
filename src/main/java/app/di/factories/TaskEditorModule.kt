/*
 * Supplies the task editor interactor and presenter as interfaces by returning each implementation
 * argument unchanged.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractorImpl
import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenter
import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenterImpl

class TaskEditorModule {

    fun provideTaskEditorInteractor(taskEditorInteractor: TaskEditorInteractorImpl): TaskEditorInteractor {
        return taskEditorInteractor
    }

    /**
     * The parameter carries a task-detail name but its type is TaskEditorPresenterImpl; only the
     * type decides what is bound.
     */
    fun provideTaskEditorPresenter(taskDetailPresenter: TaskEditorPresenterImpl): TaskEditorPresenter {
        return taskDetailPresenter
    }
}
