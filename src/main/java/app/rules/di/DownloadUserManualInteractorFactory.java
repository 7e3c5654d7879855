/*
 * Gives out a DownloadUserManualInteractor whose value is whatever
 * UserManualModule.bindDownloadUserManualInteractor returns for a DownloadUserManualInteractorImpl
 * taken from implProvider. Two steps run in a fixed order on each get(): first the provider is
 * called, then the module method. The module is stored as it was given.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractorImpl;

/**
 * Provides DownloadUserManualInteractor through UserManualModule.bindDownloadUserManualInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class DownloadUserManualInteractorFactory implements Factory<DownloadUserManualInteractor> {

    private final UserManualModule module;
    private final Provider<DownloadUserManualInteractorImpl> implProvider;

    public DownloadUserManualInteractorFactory(UserManualModule module, Provider<DownloadUserManualInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DownloadUserManualInteractorFactory create(UserManualModule module, Provider<DownloadUserManualInteractorImpl> implProvider) {
        return new DownloadUserManualInteractorFactory(module, implProvider);
    }

    /**
     * Static so that a caller with an impl and a module can bind without a provider.
     * checkNotNullFromProvides throws a NullPointerException on a null module result.
     */
    public static DownloadUserManualInteractor provide(UserManualModule module, DownloadUserManualInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindDownloadUserManualInteractor(impl));
    }

    @Override
    public DownloadUserManualInteractor get() {
        // Calls implProvider once for each get().
        return provide(module, implProvider.get());
    }
}
