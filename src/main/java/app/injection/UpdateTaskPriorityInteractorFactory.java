package app.injection;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;

/**
 * Binds UpdateTaskPriorityInteractor through DraftModule; UpdateTaskPriorityFactory binds the same
 * type through ApiModule instead.
 */
public final class UpdateTaskPriorityInteractorFactory implements p9.b_2<UpdateTaskPriorityInteractor> {

    private final DraftModule module;
    private final ab.a_2<UpdateTaskPriorityInteractorImpl> implProvider;

    public UpdateTaskPriorityInteractorFactory(DraftModule module, ab.a_2<UpdateTaskPriorityInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskPriorityInteractorFactory create(DraftModule module, ab.a_2<UpdateTaskPriorityInteractorImpl> implProvider) {
        return new UpdateTaskPriorityInteractorFactory(module, implProvider);
    }

    public static UpdateTaskPriorityInteractor provide(DraftModule module, UpdateTaskPriorityInteractorImpl impl) {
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
