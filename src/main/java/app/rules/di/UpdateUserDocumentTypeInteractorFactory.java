/*
 * Supplies UpdateUserDocumentTypeInteractor by taking an UpdateUserDocumentTypeInteractorImpl from
 * implProvider and passing it through DocumentTypeModule.bindUpdateUserDocumentTypeInteractor. The
 * module is kept as a final field, so one DocumentTypeModule instance serves every get() call on
 * this factory.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractorImpl;

/**
 * Provides UpdateUserDocumentTypeInteractor through DocumentTypeModule.bindUpdateUserDocumentTypeInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class UpdateUserDocumentTypeInteractorFactory implements Factory<UpdateUserDocumentTypeInteractor> {

    private final DocumentTypeModule module;
    private final Provider<UpdateUserDocumentTypeInteractorImpl> implProvider;

    public UpdateUserDocumentTypeInteractorFactory(DocumentTypeModule module, Provider<UpdateUserDocumentTypeInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Builds a factory from the same module and provider the constructor takes.
     */
    public static UpdateUserDocumentTypeInteractorFactory create(DocumentTypeModule module, Provider<UpdateUserDocumentTypeInteractorImpl> implProvider) {
        return new UpdateUserDocumentTypeInteractorFactory(module, implProvider);
    }

    /**
     * Works without a factory when an impl already exists. A null from the module method makes
     * checkNotNullFromProvides throw a NullPointerException instead of passing null on.
     */
    public static UpdateUserDocumentTypeInteractor provide(DocumentTypeModule module, UpdateUserDocumentTypeInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindUpdateUserDocumentTypeInteractor(impl));
    }

    @Override
    public UpdateUserDocumentTypeInteractor get() {
        // Asks implProvider for an impl on each request, then delegates to provide.
        return provide(module, implProvider.get());
    }
}
