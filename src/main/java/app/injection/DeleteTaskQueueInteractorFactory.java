/*
 * Dagger factory binding DeleteTaskQueueInteractor to its implementation through DraftModule. Each
 * get() pulls an implementation from implProvider and routes it through provide. Whether instances
 * are shared therefore depends on how that provider is scoped.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl;

public final class DeleteTaskQueueInteractorFactory implements Factory<DeleteTaskQueueInteractor> {

    private final DraftModule module;
    private final Provider<DeleteTaskQueueInteractorImpl> implProvider;

    public DeleteTaskQueueInteractorFactory(DraftModule module, Provider<DeleteTaskQueueInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DeleteTaskQueueInteractorFactory create(DraftModule module, Provider<DeleteTaskQueueInteractorImpl> implProvider) {
        return new DeleteTaskQueueInteractorFactory(module, implProvider);
    }

    public static DeleteTaskQueueInteractor provide(DraftModule module, DeleteTaskQueueInteractorImpl impl) {
        // A null from bindDeleteTaskQueueInteractor makes checkNotNullFromProvides throw instead
        // of passing null to dependants.
        return Preconditions.checkNotNullFromProvides(module.bindDeleteTaskQueueInteractor(impl));
    }

    @Override
    public DeleteTaskQueueInteractor get() {
        return provide(module, implProvider.get());
    }
}
