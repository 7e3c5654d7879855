/*
 * Binds the task attachment upload interactor and presenter to their interfaces. Both providers
 * are pass-throughs: the returned object is the argument object, so any state it holds is shared
 * with every other holder of that instance.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractorImpl
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenter
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenterImpl

class TaskAttachmentUploadModule {

    fun provideTaskAttachmentUploadInteractor(taskAttachmentUploadInteractor: TaskAttachmentUploadInteractorImpl): TaskAttachmentUploadInteractor {
        return taskAttachmentUploadInteractor
    }

    fun provideTaskAttachmentUploadPresenter(taskAttachmentUploadPresenter: TaskAttachmentUploadPresenterImpl): TaskAttachmentUploadPresenter {
        return taskAttachmentUploadPresenter
    }
}
