/*
 * Provides UpdateUserContactEmailInteractor by handing an UpdateUserContactEmailInteractorImpl
 * from implProvider to SignatureModule.bindUpdateUserContactEmailInteractor. The module and the
 * provider are final fields, and get() goes through the static provide, so the null check holds
 * whichever way a caller binds.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractorImpl;

/**
 * Provides UpdateUserContactEmailInteractor through SignatureModule.bindUpdateUserContactEmailInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class UpdateUserContactEmailInteractorFactory implements Factory<UpdateUserContactEmailInteractor> {

    private final SignatureModule module;
    private final Provider<UpdateUserContactEmailInteractorImpl> implProvider;

    public UpdateUserContactEmailInteractorFactory(SignatureModule module, Provider<UpdateUserContactEmailInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Static alternative to the public constructor, with the same arguments.
     */
    public static UpdateUserContactEmailInteractorFactory create(SignatureModule module, Provider<UpdateUserContactEmailInteractorImpl> implProvider) {
        return new UpdateUserContactEmailInteractorFactory(module, implProvider);
    }

    /**
     * If the module method yields null, checkNotNullFromProvides throws a NullPointerException.
     * Otherwise its result is returned unchanged.
     */
    public static UpdateUserContactEmailInteractor provide(SignatureModule module, UpdateUserContactEmailInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindUpdateUserContactEmailInteractor(impl));
    }

    @Override
    public UpdateUserContactEmailInteractor get() {
        // Calls the provider first, so an error building the impl stops the request before the
        // module runs.
        return provide(module, implProvider.get());
    }
}
