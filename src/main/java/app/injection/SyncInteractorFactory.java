/*
 * Dagger factory for SyncInteractor that stores the HomeModule and a provider of
 * SyncInteractorImpl. Both get() and the static provide end in the same module call, so generated
 * code can bind an instance it already holds without building the factory.
 */
package app.injection;

import injection.HomeModule;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractorImpl;

/**
 * Provides SyncInteractor through HomeModule.bindSyncInteractor; get() caches nothing, so each
 * call asks implProvider again.
 */
public final class SyncInteractorFactory implements Factory<SyncInteractor> {

    private final HomeModule component;
    private final Provider<SyncInteractorImpl> implProvider;

    public SyncInteractorFactory(HomeModule component, Provider<SyncInteractorImpl> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static SyncInteractorFactory create(HomeModule component, Provider<SyncInteractorImpl> implProvider) {
        return new SyncInteractorFactory(component, implProvider);
    }

    public static SyncInteractor provide(HomeModule component, SyncInteractorImpl impl) {
        // checkNotNullFromProvides throws if the binding returns null, so dependants never receive
        // a null SyncInteractor.
        return Preconditions.checkNotNullFromProvides(component.bindSyncInteractor(impl));
    }

    @Override
    public SyncInteractor get() {
        return provide(component, implProvider.get());
    }
}
