/*
 * Deletes one task by uuid, or several by numeric ids, through the inherited interactor and relays
 * the outcome to the attached view. Each call sets the interactor's file directory, then appends
 * the tasks to delete, then executes, and that order matters because execute works on that state.
 * The callback only forwards to the view, so results that arrive while no view is attached are
 * dropped.
 */
package com.garmevex.dictate.rules.presenter.task

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.PresenterImpl

class DeleteTaskPresenterImpl(interactor: DeleteTaskInteractor) :
    PresenterImpl<DeleteTaskPresenter.DeleteTaskView, DeleteTaskInteractor>(interactor),
    DeleteTaskPresenter {

    override fun attachView(view: DeleteTaskPresenter.DeleteTaskView) {
        this.view = view
    }

    override fun deleteTask(fileDir: String, uuid: String) {
        // Every interactor step is skipped when the interactor is null.
        interactor?.fileDir = fileDir
        interactor?.appendTaskToDelete(uuid)
        interactor?.execute(object : DeleteTaskInteractor.Callback {
            override fun notifyTaskDeleteError(errorMessage: ErrorMessage) {
                view?.showError(errorMessage)
            }

            override fun notifyTaskDeleted() {
                view?.showTaskDeleted()
            }
        })
    }

    override fun deleteTask(fileDir: String, taskIds: IntArray) {
        interactor?.fileDir = fileDir
        interactor?.appendTasksToDelete(taskIds)
        interactor?.execute(object : DeleteTaskInteractor.Callback {
            override fun notifyTaskDeleteError(errorMessage: ErrorMessage) {
                view?.showError(errorMessage)
            }

            override fun notifyTaskDeleted() {
                view?.showTaskDeleted()
            }
        })
    }
}
