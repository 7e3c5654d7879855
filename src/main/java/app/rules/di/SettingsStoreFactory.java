/*
 * Despite its name, supplies an FtlNavigator: get() takes an FtlNavigatorImpl from implProvider
 * and returns SettingsModule.bindSettingsRouter applied to it. The module is held as a final field
 * and used for each request.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.navigation.FtlNavigator;
import app.navigation.FtlNavigatorImpl;

/**
 * Provides FtlNavigator through SettingsModule.bindSettingsRouter; get() caches nothing, so each call asks implProvider again.
 */
public final class SettingsStoreFactory implements Factory<FtlNavigator> {

    private final SettingsModule module;
    private final Provider<FtlNavigatorImpl> implProvider;

    public SettingsStoreFactory(SettingsModule module, Provider<FtlNavigatorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SettingsStoreFactory create(SettingsModule module, Provider<FtlNavigatorImpl> implProvider) {
        return new SettingsStoreFactory(module, implProvider);
    }

    /**
     * A null return from bindSettingsRouter becomes a NullPointerException in
     * checkNotNullFromProvides.
     */
    public static FtlNavigator provide(SettingsModule module, FtlNavigatorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindSettingsRouter(impl));
    }

    @Override
    public FtlNavigator get() {
        // Asks implProvider for a navigator impl on each call.
        return provide(module, implProvider.get());
    }
}
