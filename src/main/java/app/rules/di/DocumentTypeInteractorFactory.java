/*
 * Turns a DocumentTypeInteractorImpl from implProvider into the DocumentTypeInteractor that
 * callers get, by passing it through the module's bindDocumentTypeInteractor. The module and the
 * provider are set once in the constructor and used by every get() call.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractorImpl;

/**
 * Provides DocumentTypeInteractor through DocumentTypeModule.bindDocumentTypeInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class DocumentTypeInteractorFactory implements Factory<DocumentTypeInteractor> {

    private final DocumentTypeModule module;
    private final Provider<DocumentTypeInteractorImpl> implProvider;

    public DocumentTypeInteractorFactory(DocumentTypeModule module, Provider<DocumentTypeInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DocumentTypeInteractorFactory create(DocumentTypeModule module, Provider<DocumentTypeInteractorImpl> implProvider) {
        return new DocumentTypeInteractorFactory(module, implProvider);
    }

    /**
     * Can be called without a factory instance when an impl already exists. Dagger's
     * checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
     * callers never get null from here.
     */
    public static DocumentTypeInteractor provide(DocumentTypeModule module, DocumentTypeInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindDocumentTypeInteractor(impl));
    }

    @Override
    public DocumentTypeInteractor get() {
        // The impl is fetched before the module method runs, so an error while building the impl
        // shows up before any binding happens.
        return provide(module, implProvider.get());
    }
}
