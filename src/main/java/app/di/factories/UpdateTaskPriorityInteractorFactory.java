/*
 * Exposes TaskHistoryModule.provideUpdateTaskPriorityInteractor as a Dagger Factory for
 * UpdateTaskPriorityInteractor. get() takes an UpdateTaskPriorityInteractorImpl from implProvider
 * and feeds it through provide, which calls the module and checks the result for null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;

/**
 * Provides UpdateTaskPriorityInteractor through TaskHistoryModule.provideUpdateTaskPriorityInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class UpdateTaskPriorityInteractorFactory implements Factory<UpdateTaskPriorityInteractor> {

    private final TaskHistoryModule module;
    private final Provider<UpdateTaskPriorityInteractorImpl> implProvider;

    public UpdateTaskPriorityInteractorFactory(TaskHistoryModule module, Provider<UpdateTaskPriorityInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskPriorityInteractorFactory create(TaskHistoryModule module, Provider<UpdateTaskPriorityInteractorImpl> implProvider) {
        return new UpdateTaskPriorityInteractorFactory(module, implProvider);
    }

    /**
     * Usable without a factory instance when the module and impl are already at hand. A null
     * result from the module throws through Preconditions.checkNotNullFromProvides.
     */
    public static UpdateTaskPriorityInteractor provide(TaskHistoryModule module, UpdateTaskPriorityInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideUpdateTaskPriorityInteractor(impl));
    }

    @Override
    public UpdateTaskPriorityInteractor get() {
        // The constructor accepts nulls for both fields, so a missing module or provider only
        // shows up here.
        return provide(module, implProvider.get());
    }
}
