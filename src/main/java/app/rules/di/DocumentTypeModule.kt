/*
 * Dagger module for the document-type settings feature. Each provider receives a concrete
 * implementation built by Dagger and returns it typed as its interface, so the presenter and both
 * interactors are injected by interface.
 */
package app.rules.di

import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractorImpl
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenter
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenterImpl
import dagger.Module
import dagger.Provides

@Module
class DocumentTypeModule {

    /**
     * Without a scope annotation, this binding caches nothing of its own, so whether one presenter
     * instance is shared depends on DocumentTypePresenterImpl itself.
     */
    @Provides
    fun bindDocumentTypePresenter(documentTypePresenter: DocumentTypePresenterImpl): DocumentTypePresenter = documentTypePresenter

    @Provides
    fun bindDocumentTypeInteractor(documentTypeInteractor: DocumentTypeInteractorImpl): DocumentTypeInteractor = documentTypeInteractor

    @Provides
    fun bindUpdateUserDocumentTypeInteractor(updateUserDocumentTypeInteractor: UpdateUserDocumentTypeInteractorImpl): UpdateUserDocumentTypeInteractor = updateUserDocumentTypeInteractor
}
