/*
 * Resolves RegisterSecurityPinInteractor by taking a RegisterSecurityPinInteractorImpl from
 * implProvider and handing it to RegisterSecurityPinModule.bindRegisterSecurityPinInteractor.
 * get() goes through the static provide, so the null check applies to both the factory path and
 * direct static calls.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractorImpl;

/**
 * Provides RegisterSecurityPinInteractor through RegisterSecurityPinModule.bindRegisterSecurityPinInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class RegisterSecurityPinInteractorFactory implements Factory<RegisterSecurityPinInteractor> {

    private final RegisterSecurityPinModule module;
    private final Provider<RegisterSecurityPinInteractorImpl> implProvider;

    public RegisterSecurityPinInteractorFactory(RegisterSecurityPinModule module, Provider<RegisterSecurityPinInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Does the same as the constructor; the module comes first and the provider second.
     */
    public static RegisterSecurityPinInteractorFactory create(RegisterSecurityPinModule module, Provider<RegisterSecurityPinInteractorImpl> implProvider) {
        return new RegisterSecurityPinInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws a NullPointerException if the module method yields null.
     * Otherwise the returned object is exactly what the module gave back.
     */
    public static RegisterSecurityPinInteractor provide(RegisterSecurityPinModule module, RegisterSecurityPinInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindRegisterSecurityPinInteractor(impl));
    }

    @Override
    public RegisterSecurityPinInteractor get() {
        // One provider call and one module call for each get().
        return provide(module, implProvider.get());
    }
}
