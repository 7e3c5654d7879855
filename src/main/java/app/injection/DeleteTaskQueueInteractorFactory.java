package app.injection;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl;

/**
 * Provides DeleteTaskQueueInteractor through DraftModule.bindDeleteTaskQueueInteractor; get()
 * caches nothing and asks implProvider on every call.
 */
public final class DeleteTaskQueueInteractorFactory implements p9.b_2<DeleteTaskQueueInteractor> {

    private final DraftModule module;
    private final ab.a_2<DeleteTaskQueueInteractorImpl> implProvider;

    public DeleteTaskQueueInteractorFactory(DraftModule module, ab.a_2<DeleteTaskQueueInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DeleteTaskQueueInteractorFactory create(DraftModule module, ab.a_2<DeleteTaskQueueInteractorImpl> implProvider) {
        return new DeleteTaskQueueInteractorFactory(module, implProvider);
    }

    /**
     * Static so an impl already in hand can be bound without creating a factory instance.
     */
    public static DeleteTaskQueueInteractor provide(DraftModule module, DeleteTaskQueueInteractorImpl impl) {
        return p9.c_2.d(module.bindDeleteTaskQueueInteractor(impl));
    }

    @Override
    public DeleteTaskQueueInteractor get() {
        return provide(module, implProvider.get());
    }
}
