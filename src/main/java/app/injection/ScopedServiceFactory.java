package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import app.navigation.DialogNavigator;
import app.navigation.MainNavigator;

/**
 * Provides DialogNavigator backed by a MainNavigator, bound through
 * AppComponent.bindDialogNavigator.
 */
public final class ScopedServiceFactory implements Factory<DialogNavigator> {

    private final AppComponent component;
    private final Provider<MainNavigator> implProvider;

    public ScopedServiceFactory(AppComponent component, Provider<MainNavigator> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static ScopedServiceFactory create(AppComponent component, Provider<MainNavigator> implProvider) {
        return new ScopedServiceFactory(component, implProvider);
    }

    public static DialogNavigator provide(AppComponent component, MainNavigator impl) {
        return Preconditions.checkNotNullFromProvides(component.bindDialogNavigator(impl));
    }

    /**
     * Caches nothing: each call asks implProvider for a MainNavigator again.
     */
    @Override
    public DialogNavigator get() {
        return provide(component, implProvider.get());
    }
}
