package app.injection;

import app.navigation.DialogNavigator;
import app.navigation.MainNavigator;

/**
 * Provides DialogNavigator backed by a MainNavigator, bound through
 * AppComponent.bindDialogNavigator.
 */
public final class ScopedServiceFactory implements p9.b_2<DialogNavigator> {

    private final AppComponent component;
    private final ab.a_2<MainNavigator> implProvider;

    public ScopedServiceFactory(AppComponent component, ab.a_2<MainNavigator> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static ScopedServiceFactory create(AppComponent component, ab.a_2<MainNavigator> implProvider) {
        return new ScopedServiceFactory(component, implProvider);
    }

    public static DialogNavigator provide(AppComponent component, MainNavigator impl) {
        return p9.c_2.d(component.bindDialogNavigator(impl));
    }

    /**
     * Caches nothing: each call asks implProvider for a MainNavigator again.
     */
    @Override
    public DialogNavigator get() {
        return provide(component, implProvider.get());
    }
}
