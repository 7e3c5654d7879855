/*
 * Gathers the task attachments bindings: a presenter, a navigator and four interactors for
 * listing, downloading, deleting and toggling whether an attachment is included. Each provider
 * returns its implementation argument typed as the matching interface, so consumers receive
 * interface types only. Nothing is created, cached or shared inside the module, and the providers
 * can be called in any order.
 */
package app.di.factories

import app.navigation.TaskAttachmentNavigator
import app.navigation.TaskAttachmentNavigatorImpl
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractor
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractorImpl
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenter
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenterImpl

class TaskAttachmentsModule {
    /**
     * Delete and download are separate bindings, so either implementation can be swapped without
     * touching the listing interactor's binding.
     */
    fun provideDeleteTaskAttachmentInteractor(deleteTaskAttachmentInteractor: DeleteTaskAttachmentInteractorImpl): DeleteTaskAttachmentInteractor {
        return deleteTaskAttachmentInteractor
    }

    fun provideDownloadTaskAttachmentInteractor(downloadTaskAttachmentInteractor: DownloadTaskAttachmentInteractorImpl): DownloadTaskAttachmentInteractor {
        return downloadTaskAttachmentInteractor
    }

    fun provideTaskAttachmentsInteractor(taskAttachmentsInteractor: TaskAttachmentsInteractorImpl): TaskAttachmentsInteractor {
        return taskAttachmentsInteractor
    }

    fun provideTaskAttachmentsPresenter(taskAttachmentsPresenter: TaskAttachmentsPresenterImpl): TaskAttachmentsPresenter {
        return taskAttachmentsPresenter
    }

    fun provideToggleIncludeTaskAttachmentInteractor(toggleIncludeTaskAttachmentInteractor: ToggleIncludeTaskAttachmentInteractorImpl): ToggleIncludeTaskAttachmentInteractor {
        return toggleIncludeTaskAttachmentInteractor
    }

    /**
     * Named as a router provider but typed with navigator classes: TaskAttachmentNavigatorImpl
     * goes in and comes back as TaskAttachmentNavigator.
     */
    fun provideTaskAttachmentsRouter(taskAttachmentsRouterImpl: TaskAttachmentNavigatorImpl): TaskAttachmentNavigator {
        return taskAttachmentsRouterImpl
    }
}
