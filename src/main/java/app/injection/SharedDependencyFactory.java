/*
 * Dagger factory that supplies TokenHolder straight from the HomeModule's tokenHolder method and
 * needs no other provider. Each get() calls that method again.
 */
package app.injection;

import injection.HomeModule;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import app.push2.TokenHolder;

public final class SharedDependencyFactory implements Factory<TokenHolder> {

    private final HomeModule component;

    public SharedDependencyFactory(HomeModule component) {
        this.component = component;
    }

    public static SharedDependencyFactory create(HomeModule component) {
        return new SharedDependencyFactory(component);
    }

    public static TokenHolder provide(HomeModule component) {
        // A null TokenHolder makes checkNotNullFromProvides throw.
        return Preconditions.checkNotNullFromProvides(component.tokenHolder());
    }

    @Override
    public TokenHolder get() {
        return provide(component);
    }
}
