/*
 * Returns each given implementation typed as its interface. This gives the drafts tab a presenter,
 * a priority updater and a queue deleter, with no construction or caching here.
 */
package app.injection

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.presenter.home.DraftPresenter
import com.garmevex.dictate.rules.presenter.home.DraftPresenterImpl

/**
 * The drafts tab's module: binds its presenter and its interactors to their interfaces.
 */
class DraftModule {

    fun bindDraftPresenter(draftPresenter: DraftPresenterImpl): DraftPresenter = draftPresenter

    /**
     * Same binding as in ApiModule; both return the given UpdateTaskPriorityInteractorImpl
     * unchanged.
     */
    fun bindUpdateTaskPriorityInteractor(updateTaskPriorityInteractor: UpdateTaskPriorityInteractorImpl): UpdateTaskPriorityInteractor =
        updateTaskPriorityInteractor

    /**
     * Nothing is checked, so the returned interactor is exactly what the caller supplied.
     */
    fun bindDeleteTaskQueueInteractor(deleteTaskQueueInteractor: DeleteTaskQueueInteractorImpl): DeleteTaskQueueInteractor =
        deleteTaskQueueInteractor
}
