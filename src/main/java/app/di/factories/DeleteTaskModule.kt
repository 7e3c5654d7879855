/*
 * Supplies the delete-task interactor and presenter as their interfaces; each method takes a
 * ready-built implementation and hands it back unchanged, so callers see only the interface types.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractorImpl
import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenter
import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenterImpl

class DeleteTaskModule {
    fun provideDeleteTaskInteractor(deleteTaskInteractor: DeleteTaskInteractorImpl): DeleteTaskInteractor {
        return deleteTaskInteractor
    }

    fun provideDeleteTaskPresenter(deleteTaskPresenter: DeleteTaskPresenterImpl): DeleteTaskPresenter {
        return deleteTaskPresenter
    }
}
