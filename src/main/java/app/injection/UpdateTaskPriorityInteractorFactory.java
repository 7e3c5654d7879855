/*
 * Dagger factory for UpdateTaskPriorityInteractor built on DraftModule. get() takes an
 * UpdateTaskPriorityInteractorImpl from implProvider and passes it to
 * bindUpdateTaskPriorityInteractor, holding no instance between calls. UpdateTaskPriorityFactory
 * exposes the same interface through ApiModule, so a change to one does not reach the other.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;

public final class UpdateTaskPriorityInteractorFactory implements Factory<UpdateTaskPriorityInteractor> {

    private final DraftModule module;
    private final Provider<UpdateTaskPriorityInteractorImpl> implProvider;

    public UpdateTaskPriorityInteractorFactory(DraftModule module, Provider<UpdateTaskPriorityInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskPriorityInteractorFactory create(DraftModule module, Provider<UpdateTaskPriorityInteractorImpl> implProvider) {
        return new UpdateTaskPriorityInteractorFactory(module, implProvider);
    }

    public static UpdateTaskPriorityInteractor provide(DraftModule module, UpdateTaskPriorityInteractorImpl impl) {
        // checkNotNullFromProvides throws when the module method returns null, keeping null out of
        // the graph.
        return Preconditions.checkNotNullFromProvides(module.bindUpdateTaskPriorityInteractor(impl));
    }

    @Override
    public UpdateTaskPriorityInteractor get() {
        return provide(module, implProvider.get());
    }
}
