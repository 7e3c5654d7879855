/*
 * Supplies TaskDetailInteractor: get() takes a TaskDetailInteractorImpl from implProvider and
 * passes it to TaskDetailModule.provideTaskDetailInteractor via the static provide(), which
 * rejects a null result. Module and provider are fixed at construction and reused by each call.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractorImpl;

/**
 * Provides TaskDetailInteractor through TaskDetailModule.provideTaskDetailInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskDetailInteractorFactory implements Factory<TaskDetailInteractor> {

    private final TaskDetailModule module;
    /**
     * Source of the impl; whether instances repeat depends on the provider's scoping.
     */
    private final Provider<TaskDetailInteractorImpl> implProvider;

    /**
     * No null checks; a null argument surfaces in get().
     */
    public TaskDetailInteractorFactory(TaskDetailModule module, Provider<TaskDetailInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskDetailInteractorFactory create(TaskDetailModule module, Provider<TaskDetailInteractorImpl> implProvider) {
        return new TaskDetailInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException if provideTaskDetailInteractor returns
     * null.
     */
    public static TaskDetailInteractor provide(TaskDetailModule module, TaskDetailInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskDetailInteractor(impl));
    }

    @Override
    public TaskDetailInteractor get() {
        // Impl lookup, then module call, each invocation.
        return provide(module, implProvider.get());
    }
}
