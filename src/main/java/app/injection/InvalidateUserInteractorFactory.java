package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl;

/**
 * Provides InvalidateUserInteractor through AppComponent.bindInvalidateUserInteractor rather than
 * a module.
 */
public final class InvalidateUserInteractorFactory implements Factory<InvalidateUserInteractor> {

    private final AppComponent component;
    private final Provider<InvalidateUserInteractorImpl> implProvider;

    public InvalidateUserInteractorFactory(AppComponent component, Provider<InvalidateUserInteractorImpl> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static InvalidateUserInteractorFactory create(AppComponent component, Provider<InvalidateUserInteractorImpl> implProvider) {
        return new InvalidateUserInteractorFactory(component, implProvider);
    }

    /**
     * Static so callers can bind an impl they already hold.
     */
    public static InvalidateUserInteractor provide(AppComponent component, InvalidateUserInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(component.bindInvalidateUserInteractor(impl));
    }

    /**
     * Caches nothing: every call asks implProvider for an impl and runs it through provide again.
     */
    @Override
    public InvalidateUserInteractor get() {
        return provide(component, implProvider.get());
    }
}
