/*
 * Hands out a RegisterSecurityPinPresenter built by
 * RegisterSecurityPinModule.bindRegisterSecurityPinPresenter from a
 * RegisterSecurityPinPresenterImpl that implProvider supplies. The module instance and the
 * provider are final, so every get() uses the same pair that was given at construction.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenter;
import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenterImpl;

/**
 * Provides RegisterSecurityPinPresenter through RegisterSecurityPinModule.bindRegisterSecurityPinPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class RegisterSecurityPinPresenterFactory implements Factory<RegisterSecurityPinPresenter> {

    private final RegisterSecurityPinModule module;
    private final Provider<RegisterSecurityPinPresenterImpl> implProvider;

    public RegisterSecurityPinPresenterFactory(RegisterSecurityPinModule module, Provider<RegisterSecurityPinPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Static alternative to the constructor, taking the same two arguments.
     */
    public static RegisterSecurityPinPresenterFactory create(RegisterSecurityPinModule module, Provider<RegisterSecurityPinPresenterImpl> implProvider) {
        return new RegisterSecurityPinPresenterFactory(module, implProvider);
    }

    /**
     * Binds an impl the caller already holds. A null result from the module is rejected with a
     * NullPointerException by checkNotNullFromProvides.
     */
    public static RegisterSecurityPinPresenter provide(RegisterSecurityPinModule module, RegisterSecurityPinPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindRegisterSecurityPinPresenter(impl));
    }

    @Override
    public RegisterSecurityPinPresenter get() {
        // The provider is called before the module method, so the module always receives a
        // concrete impl.
        return provide(module, implProvider.get());
    }
}
