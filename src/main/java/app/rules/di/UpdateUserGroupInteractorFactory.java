/*
 * Resolves UpdateUserGroupInteractor: get() takes an UpdateUserGroupInteractorImpl from
 * implProvider and returns GroupModule.bindUpdateUserGroupInteractor applied to it. The module and
 * the provider are fixed at construction and do not change.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractorImpl;

/**
 * Provides UpdateUserGroupInteractor through GroupModule.bindUpdateUserGroupInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class UpdateUserGroupInteractorFactory implements Factory<UpdateUserGroupInteractor> {

    private final GroupModule module;
    private final Provider<UpdateUserGroupInteractorImpl> implProvider;

    public UpdateUserGroupInteractorFactory(GroupModule module, Provider<UpdateUserGroupInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Does the same as the constructor, with the same argument order.
     */
    public static UpdateUserGroupInteractorFactory create(GroupModule module, Provider<UpdateUserGroupInteractorImpl> implProvider) {
        return new UpdateUserGroupInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides rejects a null module result with a NullPointerException. A
     * non-null result is returned as is.
     */
    public static UpdateUserGroupInteractor provide(GroupModule module, UpdateUserGroupInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindUpdateUserGroupInteractor(impl));
    }

    @Override
    public UpdateUserGroupInteractor get() {
        // Runs the provider, then the module method, once each per call.
        return provide(module, implProvider.get());
    }
}
