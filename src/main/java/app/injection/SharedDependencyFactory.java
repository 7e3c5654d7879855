package app.injection;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import app.push2.TokenHolder;

/**
 * Has no impl provider: each get() reads the TokenHolder from component.tokenHolder() again.
 */
public final class SharedDependencyFactory implements Factory<TokenHolder> {

    private final AppComponent component;

    public SharedDependencyFactory(AppComponent component) {
        this.component = component;
    }

    public static SharedDependencyFactory create(AppComponent component) {
        return new SharedDependencyFactory(component);
    }

    public static TokenHolder provide(AppComponent component) {
        return Preconditions.checkNotNullFromProvides(component.tokenHolder());
    }

    @Override
    public TokenHolder get() {
        return provide(component);
    }
}
