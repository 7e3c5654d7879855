/*
 * Stores an AuthModule and a provider of AuthNavigatorImpl. get() takes a fresh value from that
 * provider and passes it through provide, which calls the module's binding.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import app.navigation.AuthNavigator;
import app.navigation.AuthNavigatorImpl;

/**
 * Provides AuthNavigator through AuthModule.bindAuthNavigator; get() caches nothing, so each call asks implProvider again.
 */
public final class AuthNavigatorFactory implements Factory<AuthNavigator> {

    private final AuthModule module;
    private final Provider<AuthNavigatorImpl> implProvider;

    public AuthNavigatorFactory(AuthModule module, Provider<AuthNavigatorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Only stores its arguments; the provider isn't touched until get().
     */
    public static AuthNavigatorFactory create(AuthModule module, Provider<AuthNavigatorImpl> implProvider) {
        return new AuthNavigatorFactory(module, implProvider);
    }

    /**
     * bindAuthNavigator returns the impl unchanged, so the navigator is the same object passed in;
     * a null impl throws NullPointerException.
     */
    public static AuthNavigator provide(AuthModule module, AuthNavigatorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindAuthNavigator(impl));
    }

    @Override
    public AuthNavigator get() {
        return provide(module, implProvider.get());
    }
}
