package app.injection;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl;

/**
 * Provides UpdateTaskInteractor through ApiModule.bindUpdateTaskInteractor; get() caches nothing
 * and asks implProvider on every call.
 */
public final class UpdateTaskInteractorFactory implements p9.b_2<UpdateTaskInteractor> {

    private final ApiModule module;
    private final ab.a_2<UpdateTaskInteractorImpl> implProvider;

    public UpdateTaskInteractorFactory(ApiModule module, ab.a_2<UpdateTaskInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskInteractorFactory create(ApiModule module, ab.a_2<UpdateTaskInteractorImpl> implProvider) {
        return new UpdateTaskInteractorFactory(module, implProvider);
    }

    /**
     * Static so an impl already in hand can be bound without building a factory.
     */
    public static UpdateTaskInteractor provide(ApiModule module, UpdateTaskInteractorImpl impl) {
        return p9.c_2.d(module.bindUpdateTaskInteractor(impl));
    }

    @Override
    public UpdateTaskInteractor get() {
        return provide(module, implProvider.get());
    }
}
