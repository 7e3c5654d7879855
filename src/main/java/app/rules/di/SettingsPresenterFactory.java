/*
 * Produces SettingsPresenter values: get() asks implProvider for a SettingsPresenterImpl and
 * returns what SettingsModule.bindSettingsPresenter makes of it, after a null check. Callers can
 * reach the same binding without a factory through the static provide.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.settings.SettingsPresenter;
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenterImpl;

/**
 * Provides SettingsPresenter through SettingsModule.bindSettingsPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class SettingsPresenterFactory implements Factory<SettingsPresenter> {

    private final SettingsModule module;
    private final Provider<SettingsPresenterImpl> implProvider;

    public SettingsPresenterFactory(SettingsModule module, Provider<SettingsPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SettingsPresenterFactory create(SettingsModule module, Provider<SettingsPresenterImpl> implProvider) {
        return new SettingsPresenterFactory(module, implProvider);
    }

    /**
     * Throws a NullPointerException from checkNotNullFromProvides when the module returns null.
     */
    public static SettingsPresenter provide(SettingsModule module, SettingsPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindSettingsPresenter(impl));
    }

    @Override
    public SettingsPresenter get() {
        // First the provider call, then the module call; an exception in the first means the
        // second does not run.
        return provide(module, implProvider.get());
    }
}
