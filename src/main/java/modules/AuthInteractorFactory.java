/*
 * Holds an AuthModule and a provider of AuthInteractorImpl. get() resolves an impl and routes it
 * through provide, which calls the module's binding and rejects a null result.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractor;
import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractorImpl;

/**
 * Provides AuthInteractor through AuthModule.bindAuthInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class AuthInteractorFactory implements Factory<AuthInteractor> {

    private final AuthModule module;
    private final Provider<AuthInteractorImpl> implProvider;

    public AuthInteractorFactory(AuthModule module, Provider<AuthInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Only stores its arguments; nothing is resolved until get().
     */
    public static AuthInteractorFactory create(AuthModule module, Provider<AuthInteractorImpl> implProvider) {
        return new AuthInteractorFactory(module, implProvider);
    }

    /**
     * bindAuthInteractor returns its argument as is, so the result is the very impl passed in; a
     * null impl throws NullPointerException.
     */
    public static AuthInteractor provide(AuthModule module, AuthInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindAuthInteractor(impl));
    }

    @Override
    public AuthInteractor get() {
        return provide(module, implProvider.get());
    }
}
