/*
 * Supplies SettingsInteractor through SettingsModule.bindSettingsInteractor, passing it a
 * SettingsInteractorImpl from implProvider. The SettingsModule instance stored here is used for
 * every request.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractorImpl;

/**
 * Provides SettingsInteractor through SettingsModule.bindSettingsInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class SettingsInteractorFactory implements Factory<SettingsInteractor> {

    private final SettingsModule module;
    private final Provider<SettingsInteractorImpl> implProvider;

    public SettingsInteractorFactory(SettingsModule module, Provider<SettingsInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SettingsInteractorFactory create(SettingsModule module, Provider<SettingsInteractorImpl> implProvider) {
        return new SettingsInteractorFactory(module, implProvider);
    }

    /**
     * If bindSettingsInteractor returns null, checkNotNullFromProvides throws a
     * NullPointerException, so a SettingsInteractor obtained here is never null.
     */
    public static SettingsInteractor provide(SettingsModule module, SettingsInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindSettingsInteractor(impl));
    }

    @Override
    public SettingsInteractor get() {
        // Sends each request through the static provide, with a new call to the provider.
        return provide(module, implProvider.get());
    }
}
