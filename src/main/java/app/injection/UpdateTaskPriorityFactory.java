package app.injection;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;

/**
 * Binds UpdateTaskPriorityInteractor through ApiModule; UpdateTaskPriorityInteractorFactory binds
 * the same type through DraftModule instead.
 */
public final class UpdateTaskPriorityFactory implements p9.b_2<UpdateTaskPriorityInteractor> {

    private final ApiModule module;
    private final ab.a_2<UpdateTaskPriorityInteractorImpl> implProvider;

    public UpdateTaskPriorityFactory(ApiModule module, ab.a_2<UpdateTaskPriorityInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskPriorityFactory create(ApiModule module, ab.a_2<UpdateTaskPriorityInteractorImpl> implProvider) {
        return new UpdateTaskPriorityFactory(module, implProvider);
    }

    public static UpdateTaskPriorityInteractor provide(ApiModule module, UpdateTaskPriorityInteractorImpl impl) {
        return p9.c_2.d(module.bindUpdateTaskPriorityInteractor(impl));
    }

    /**
     * Caches nothing: each call asks implProvider for an impl and binds it again.
     */
    @Override
    public UpdateTaskPriorityInteractor get() {
        return provide(module, implProvider.get());
    }
}
