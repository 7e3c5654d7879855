/*
 * Provides the task detail navigator, interactor and presenter. The class and all three providers
 * are open, so a subclass can override any single binding to return a different implementation.
 */
package app.di.factories

import app.navigation.TaskDetailNavigator
import app.navigation.TaskDocumentNavigator
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractorImpl
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenter
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenterImpl

open class TaskDetailModule {
    /**
     * Takes TaskDocumentNavigator rather than an Impl class and returns it as TaskDetailNavigator,
     * which compiles only because TaskDocumentNavigator is a subtype of it.
     */
    open fun provideTaskDetailRouter(taskDetailRouterImpl: TaskDocumentNavigator): TaskDetailNavigator {
        return taskDetailRouterImpl
    }

    open fun provideTaskDetailInteractor(taskDetailInteractor: TaskDetailInteractorImpl): TaskDetailInteractor {
        return taskDetailInteractor
    }

    open fun provideTaskDetailPresenter(taskDetailPresenter: TaskDetailPresenterImpl): TaskDetailPresenter {
        return taskDetailPresenter
    }
}
