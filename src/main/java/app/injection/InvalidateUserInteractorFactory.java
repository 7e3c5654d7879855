/*
 * Dagger factory for InvalidateUserInteractor. get() pulls an InvalidateUserInteractorImpl from
 * implProvider and hands it to provide, which applies the binding held in the component field.
 * Nothing is stored beyond the module and the provider, so sharing of instances follows the
 * provider's own scoping.
 */
package app.injection;

import injection.HomeModule;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl;

/**
 * Provides InvalidateUserInteractor through HomeModule.bindInvalidateUserInteractor rather than
 * a module.
 */
public final class InvalidateUserInteractorFactory implements Factory<InvalidateUserInteractor> {

    private final HomeModule component;
    private final Provider<InvalidateUserInteractorImpl> implProvider;

    public InvalidateUserInteractorFactory(HomeModule component, Provider<InvalidateUserInteractorImpl> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static InvalidateUserInteractorFactory create(HomeModule component, Provider<InvalidateUserInteractorImpl> implProvider) {
        return new InvalidateUserInteractorFactory(component, implProvider);
    }

    public static InvalidateUserInteractor provide(HomeModule component, InvalidateUserInteractorImpl impl) {
        // If the binding method returns null, checkNotNullFromProvides throws rather than letting
        // null reach the object being injected.
        return Preconditions.checkNotNullFromProvides(component.bindInvalidateUserInteractor(impl));
    }

    @Override
    public InvalidateUserInteractor get() {
        return provide(component, implProvider.get());
    }
}
