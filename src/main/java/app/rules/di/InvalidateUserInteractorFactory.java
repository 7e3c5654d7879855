/*
 * Supplies the InvalidateUserInteractor binding from SettingsModule: get() takes an
 * InvalidateUserInteractorImpl from implProvider and returns what bindInvalidateUserInteractor
 * makes of it. Because the module instance is held in a field, every get() goes through the same
 * SettingsModule object.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl;

/**
 * Provides InvalidateUserInteractor through SettingsModule.bindInvalidateUserInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class InvalidateUserInteractorFactory implements Factory<InvalidateUserInteractor> {

    private final SettingsModule module;
    private final Provider<InvalidateUserInteractorImpl> implProvider;

    public InvalidateUserInteractorFactory(SettingsModule module, Provider<InvalidateUserInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static InvalidateUserInteractorFactory create(SettingsModule module, Provider<InvalidateUserInteractorImpl> implProvider) {
        return new InvalidateUserInteractorFactory(module, implProvider);
    }

    /**
     * Works with an impl that already exists. checkNotNullFromProvides turns a null module result
     * into a NullPointerException rather than letting null reach the caller.
     */
    public static InvalidateUserInteractor provide(SettingsModule module, InvalidateUserInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindInvalidateUserInteractor(impl));
    }

    @Override
    public InvalidateUserInteractor get() {
        // If implProvider throws, bindInvalidateUserInteractor is never reached.
        return provide(module, implProvider.get());
    }
}
