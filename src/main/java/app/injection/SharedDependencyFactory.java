package app.injection;

import app.push2.TokenHolder;

/**
 * Has no impl provider: each get() reads the TokenHolder from component.tokenHolder() again.
 */
public final class SharedDependencyFactory implements p9.b_2<TokenHolder> {

    private final AppComponent component;

    public SharedDependencyFactory(AppComponent component) {
        this.component = component;
    }

    public static SharedDependencyFactory create(AppComponent component) {
        return new SharedDependencyFactory(component);
    }

    public static TokenHolder provide(AppComponent component) {
        return p9.c_2.d(component.tokenHolder());
    }

    @Override
    public TokenHolder get() {
        return provide(component);
    }
}
