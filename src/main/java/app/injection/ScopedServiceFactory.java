/*
 * Dagger factory whose get() takes a MainNavigator from implProvider on each call and runs it
 * through the binding held in the component field. It holds no navigator itself, so sharing
 * depends on how implProvider is scoped.
 */
package app.injection;

import injection.HomeModule;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import app.navigation.DialogNavigator;
import app.navigation.MainNavigator;

/**
 * Provides DialogNavigator backed by a MainNavigator, bound through
 * HomeModule.bindDialogNavigator.
 */
public final class ScopedServiceFactory implements Factory<DialogNavigator> {

    private final HomeModule component;
    private final Provider<MainNavigator> implProvider;

    public ScopedServiceFactory(HomeModule component, Provider<MainNavigator> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static ScopedServiceFactory create(HomeModule component, Provider<MainNavigator> implProvider) {
        return new ScopedServiceFactory(component, implProvider);
    }

    public static DialogNavigator provide(HomeModule component, MainNavigator impl) {
        // checkNotNullFromProvides throws if bindDialogNavigator returns null, so a missing
        // navigator fails at injection time rather than at first use.
        return Preconditions.checkNotNullFromProvides(component.bindDialogNavigator(impl));
    }

    @Override
    public DialogNavigator get() {
        return provide(component, implProvider.get());
    }
}
