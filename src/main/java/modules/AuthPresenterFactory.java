/*
 * Keeps an AuthModule with a provider of AuthPresenterImpl. get() resolves the impl and sends it
 * through provide, which calls bindAuthPresenter and throws on a null result.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.auth.AuthPresenter;
import com.garmevex.dictate.rules.presenter.auth.AuthPresenterImpl;

/**
 * Provides AuthPresenter through AuthModule.bindAuthPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class AuthPresenterFactory implements Factory<AuthPresenter> {

    private final AuthModule module;
    private final Provider<AuthPresenterImpl> implProvider;

    public AuthPresenterFactory(AuthModule module, Provider<AuthPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Only stores the module and the provider; no presenter is built until get().
     */
    public static AuthPresenterFactory create(AuthModule module, Provider<AuthPresenterImpl> implProvider) {
        return new AuthPresenterFactory(module, implProvider);
    }

    /**
     * bindAuthPresenter hands back its argument as is, so callers get the impl itself typed as
     * AuthPresenter; a null impl throws NullPointerException.
     */
    public static AuthPresenter provide(AuthModule module, AuthPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindAuthPresenter(impl));
    }

    @Override
    public AuthPresenter get() {
        return provide(module, implProvider.get());
    }
}
