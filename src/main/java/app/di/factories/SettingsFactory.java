/*
 * Builds the RecorderNavigator binding from a RecorderNavigatorImpl, routed through
 * RecorderRouterModule.provideRecorderRouter. get() asks implProvider for the impl and passes it
 * to the static provide(), which adds a null check on the module's return value.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.navigation.RecorderNavigator;
import app.navigation.RecorderNavigatorImpl;

/**
 * Provides RecorderNavigator through RecorderRouterModule.provideRecorderRouter; get() caches
 * nothing, so each call asks implProvider again.
 */
public final class SettingsFactory implements Factory<RecorderNavigator> {

    private final RecorderRouterModule module;
    /**
     * Supplies the RecorderNavigatorImpl handed to the module; whether instances are shared
     * depends on how this provider is scoped.
     */
    private final Provider<RecorderNavigatorImpl> implProvider;

    public SettingsFactory(RecorderRouterModule module, Provider<RecorderNavigatorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Same effect as the constructor; neither argument is validated.
     */
    public static SettingsFactory create(RecorderRouterModule module, Provider<RecorderNavigatorImpl> implProvider) {
        return new SettingsFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException when provideRecorderRouter returns
     * null, so callers never see a null navigator.
     */
    public static RecorderNavigator provide(RecorderRouterModule module, RecorderNavigatorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideRecorderRouter(impl));
    }

    @Override
    public RecorderNavigator get() {
        // Impl first, then the module, on every call.
        return provide(module, implProvider.get());
    }
}
