/*
 * Supplies UpdateUserSignatureInteractor from an UpdateUserSignatureInteractorImpl that
 * implProvider gives, by way of SignatureModule.bindUpdateUserSignatureInteractor. Both
 * dependencies are final fields given to the constructor, and each get() takes the same path
 * through the static provide.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractorImpl;

/**
 * Provides UpdateUserSignatureInteractor through SignatureModule.bindUpdateUserSignatureInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class UpdateUserSignatureInteractorFactory implements Factory<UpdateUserSignatureInteractor> {

    private final SignatureModule module;
    private final Provider<UpdateUserSignatureInteractorImpl> implProvider;

    public UpdateUserSignatureInteractorFactory(SignatureModule module, Provider<UpdateUserSignatureInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Does the same as the constructor; it takes the module first and the provider second.
     */
    public static UpdateUserSignatureInteractorFactory create(SignatureModule module, Provider<UpdateUserSignatureInteractorImpl> implProvider) {
        return new UpdateUserSignatureInteractorFactory(module, implProvider);
    }

    /**
     * Binds an impl the caller already holds. A null module result makes checkNotNullFromProvides
     * throw a NullPointerException.
     */
    public static UpdateUserSignatureInteractor provide(SignatureModule module, UpdateUserSignatureInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindUpdateUserSignatureInteractor(impl));
    }

    @Override
    public UpdateUserSignatureInteractor get() {
        // The provider is asked first, so the module method receives a built impl and never a
        // missing one.
        return provide(module, implProvider.get());
    }
}
