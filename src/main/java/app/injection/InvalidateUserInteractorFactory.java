package app.injection;

import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractorImpl;

/**
 * Provides InvalidateUserInteractor through AppComponent.bindInvalidateUserInteractor rather than
 * a module.
 */
public final class InvalidateUserInteractorFactory implements p9.b_2<InvalidateUserInteractor> {

    private final AppComponent component;
    private final ab.a_2<InvalidateUserInteractorImpl> implProvider;

    public InvalidateUserInteractorFactory(AppComponent component, ab.a_2<InvalidateUserInteractorImpl> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static InvalidateUserInteractorFactory create(AppComponent component, ab.a_2<InvalidateUserInteractorImpl> implProvider) {
        return new InvalidateUserInteractorFactory(component, implProvider);
    }

    /**
     * Static so callers can bind an impl they already hold.
     */
    public static InvalidateUserInteractor provide(AppComponent component, InvalidateUserInteractorImpl impl) {
        return p9.c_2.d(component.bindInvalidateUserInteractor(impl));
    }

    /**
     * Caches nothing: every call asks implProvider for an impl and runs it through provide again.
     */
    @Override
    public InvalidateUserInteractor get() {
        return provide(component, implProvider.get());
    }
}
