/*
 * Produces UpdateUserInteractor by passing an UpdateUserInteractorImpl from implProvider to
 * SettingsModule.bindUpdateUserInteractor. The static provide holds the binding and the null
 * check, and get() only adds the provider call in front of it.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractorImpl;

/**
 * Provides UpdateUserInteractor through SettingsModule.bindUpdateUserInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class UpdateUserInteractorFactory implements Factory<UpdateUserInteractor> {

    private final SettingsModule module;
    private final Provider<UpdateUserInteractorImpl> implProvider;

    public UpdateUserInteractorFactory(SettingsModule module, Provider<UpdateUserInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateUserInteractorFactory create(SettingsModule module, Provider<UpdateUserInteractorImpl> implProvider) {
        return new UpdateUserInteractorFactory(module, implProvider);
    }

    /**
     * Throws a NullPointerException from checkNotNullFromProvides if the module returns null, so
     * no null value leaves this method.
     */
    public static UpdateUserInteractor provide(SettingsModule module, UpdateUserInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindUpdateUserInteractor(impl));
    }

    @Override
    public UpdateUserInteractor get() {
        // A new request to implProvider on every call.
        return provide(module, implProvider.get());
    }
}
