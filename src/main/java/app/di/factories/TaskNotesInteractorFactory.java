/*
 * Supplies TaskNotesInteractor by passing a TaskNotesInteractorImpl from implProvider to
 * TaskNotesModule.provideTaskNotesInteractor. get() chains the lookup into the static provide(),
 * whose null check ensures dependents get a value or an exception.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractorImpl;

/**
 * Provides TaskNotesInteractor through TaskNotesModule.provideTaskNotesInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskNotesInteractorFactory implements Factory<TaskNotesInteractor> {

    private final TaskNotesModule module;
    /**
     * Source of the impl; its scoping decides whether calls share an instance.
     */
    private final Provider<TaskNotesInteractorImpl> implProvider;

    /**
     * Arguments are stored without null checks.
     */
    public TaskNotesInteractorFactory(TaskNotesModule module, Provider<TaskNotesInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskNotesInteractorFactory create(TaskNotesModule module, Provider<TaskNotesInteractorImpl> implProvider) {
        return new TaskNotesInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException when provideTaskNotesInteractor returns
     * null.
     */
    public static TaskNotesInteractor provide(TaskNotesModule module, TaskNotesInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskNotesInteractor(impl));
    }

    @Override
    public TaskNotesInteractor get() {
        // Impl lookup, then module call, once per invocation.
        return provide(module, implProvider.get());
    }
}
