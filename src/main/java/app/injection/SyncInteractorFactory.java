package app.injection;

import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractorImpl;

/**
 * Provides SyncInteractor through AppComponent.bindSyncInteractor; get() caches nothing, so each
 * call asks implProvider again.
 */
public final class SyncInteractorFactory implements p9.b_2<SyncInteractor> {

    private final AppComponent component;
    private final ab.a_2<SyncInteractorImpl> implProvider;

    public SyncInteractorFactory(AppComponent component, ab.a_2<SyncInteractorImpl> implProvider) {
        this.component = component;
        this.implProvider = implProvider;
    }

    public static SyncInteractorFactory create(AppComponent component, ab.a_2<SyncInteractorImpl> implProvider) {
        return new SyncInteractorFactory(component, implProvider);
    }

    /**
     * Static so an impl already in hand can be bound without building a factory.
     */
    public static SyncInteractor provide(AppComponent component, SyncInteractorImpl impl) {
        return p9.c_2.d(component.bindSyncInteractor(impl));
    }

    @Override
    public SyncInteractor get() {
        return provide(component, implProvider.get());
    }
}
