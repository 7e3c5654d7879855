/*
 * Supplies the recorder task-attachments presenter and the task-queue attachments interactor as
 * interfaces, returning each implementation argument unchanged.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractorImpl
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenter
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenterImpl

class RecorderTaskAttachmentsModule {

    fun provideRecorderTaskAttachmentsPresenter(recorderTaskAttachmentsPresenter: RecorderTaskAttachmentsPresenterImpl): RecorderTaskAttachmentsPresenter {
        return recorderTaskAttachmentsPresenter
    }

    /**
     * Same pass-through as the presenter provider, in expression-body form; the result is the
     * argument itself, typed as the interface.
     */
    fun provideTaskQueueAttachmentsInteractor(taskQueueAttachmentsInteractor: TaskQueueAttachmentsInteractorImpl): TaskQueueAttachmentsInteractor =
        taskQueueAttachmentsInteractor
}
