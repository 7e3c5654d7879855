/*
 * Supplies the ToggleConfirmUploadInteractor binding: get() takes a
 * ToggleConfirmUploadInteractorImpl from implProvider and returns the value
 * SettingsModule.bindToggleConfirmUploadInteractor gives for it. The module instance is final, so
 * every request uses the same SettingsModule object.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractorImpl;

/**
 * Provides ToggleConfirmUploadInteractor through SettingsModule.bindToggleConfirmUploadInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class ToggleConfirmUploadInteractorFactory implements Factory<ToggleConfirmUploadInteractor> {

    private final SettingsModule module;
    private final Provider<ToggleConfirmUploadInteractorImpl> implProvider;

    public ToggleConfirmUploadInteractorFactory(SettingsModule module, Provider<ToggleConfirmUploadInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Does the same as the constructor; the module comes first and the provider second.
     */
    public static ToggleConfirmUploadInteractorFactory create(SettingsModule module, Provider<ToggleConfirmUploadInteractorImpl> implProvider) {
        return new ToggleConfirmUploadInteractorFactory(module, implProvider);
    }

    /**
     * Static path for binding an impl the caller already has. checkNotNullFromProvides throws a
     * NullPointerException on a null module result rather than returning it.
     */
    public static ToggleConfirmUploadInteractor provide(SettingsModule module, ToggleConfirmUploadInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindToggleConfirmUploadInteractor(impl));
    }

    @Override
    public ToggleConfirmUploadInteractor get() {
        // Requests a new impl from the provider for each call, then binds it.
        return provide(module, implProvider.get());
    }
}
