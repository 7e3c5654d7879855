package app.injection;

import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractorImpl;

/**
 * Provides RejectTaskInteractor through ApiModule.bindRejectTaskInteractor; get() caches nothing
 * and asks implProvider on every call.
 */
public final class RejectTaskInteractorFactory implements p9.b_2<RejectTaskInteractor> {

    private final ApiModule module;
    private final ab.a_2<RejectTaskInteractorImpl> implProvider;

    public RejectTaskInteractorFactory(ApiModule module, ab.a_2<RejectTaskInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RejectTaskInteractorFactory create(ApiModule module, ab.a_2<RejectTaskInteractorImpl> implProvider) {
        return new RejectTaskInteractorFactory(module, implProvider);
    }

    /**
     * Static so an impl already in hand can be bound without building a factory.
     */
    public static RejectTaskInteractor provide(ApiModule module, RejectTaskInteractorImpl impl) {
        return p9.c_2.d(module.bindRejectTaskInteractor(impl));
    }

    @Override
    public RejectTaskInteractor get() {
        return provide(module, implProvider.get());
    }
}
