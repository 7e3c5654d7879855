/*
 * Gives out a SkipSignatureInteractor by running a SkipSignatureInteractorImpl from implProvider
 * through SignatureModule.bindSkipSignatureInteractor. On each get(), the provider is called first
 * and the module method second.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractorImpl;

/**
 * Provides SkipSignatureInteractor through SignatureModule.bindSkipSignatureInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class SkipSignatureInteractorFactory implements Factory<SkipSignatureInteractor> {

    private final SignatureModule module;
    private final Provider<SkipSignatureInteractorImpl> implProvider;

    public SkipSignatureInteractorFactory(SignatureModule module, Provider<SkipSignatureInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Builds a factory from the same two arguments the constructor takes.
     */
    public static SkipSignatureInteractorFactory create(SignatureModule module, Provider<SkipSignatureInteractorImpl> implProvider) {
        return new SkipSignatureInteractorFactory(module, implProvider);
    }

    /**
     * Usable on its own with an existing impl. If the module method returns null,
     * checkNotNullFromProvides throws a NullPointerException.
     */
    public static SkipSignatureInteractor provide(SignatureModule module, SkipSignatureInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindSkipSignatureInteractor(impl));
    }

    @Override
    public SkipSignatureInteractor get() {
        // If the provider throws, the module method is not called and no value is returned.
        return provide(module, implProvider.get());
    }
}
