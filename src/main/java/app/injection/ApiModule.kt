/*
 * Maps four concrete classes to the interfaces that their users ask for. No method creates, wraps
 * or caches anything; each returns the instance passed in, so whoever supplies the argument
 * decides how it is built and how long it lives.
 */
package app.injection

import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.presenter.home.QueuePresenter
import com.garmevex.dictate.rules.presenter.home.QueuePresenterImpl

/**
 * The queue tab's module: binds its presenter and its task interactors to their interfaces.
 */
class ApiModule {

    fun bindQueuePresenter(queuePresenter: QueuePresenterImpl): QueuePresenter = queuePresenter

    fun bindUpdateTaskInteractor(updateTaskInteractor: UpdateTaskInteractorImpl): UpdateTaskInteractor = updateTaskInteractor

    /**
     * DraftModule has the same binding, so changing this mapping may need a matching change there.
     */
    fun bindUpdateTaskPriorityInteractor(updateTaskPriorityInteractor: UpdateTaskPriorityInteractorImpl): UpdateTaskPriorityInteractor =
        updateTaskPriorityInteractor

    /**
     * The argument is returned unchanged; a null passed in comes back as null.
     */
    fun bindRejectTaskInteractor(rejectTaskInteractor: RejectTaskInteractorImpl): RejectTaskInteractor = rejectTaskInteractor
}
