/*
 * Supplies TaskHistoryInteractor: a TaskHistoryInteractorImpl from implProvider goes into
 * TaskHistoryModule.provideTaskHistoryInteractor through the static provide(), which null-checks
 * the result. The module and provider fields are set once and shared by every get() call.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractorImpl;

/**
 * Provides TaskHistoryInteractor through TaskHistoryModule.provideTaskHistoryInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskHistoryInteractorFactory implements Factory<TaskHistoryInteractor> {

    private final TaskHistoryModule module;
    /**
     * Yields the impl handed to the module; instance reuse follows this provider's scoping.
     */
    private final Provider<TaskHistoryInteractorImpl> implProvider;

    /**
     * Stored unchecked, so a null argument fails on first use.
     */
    public TaskHistoryInteractorFactory(TaskHistoryModule module, Provider<TaskHistoryInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskHistoryInteractorFactory create(TaskHistoryModule module, Provider<TaskHistoryInteractorImpl> implProvider) {
        return new TaskHistoryInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException if the module method returns null.
     */
    public static TaskHistoryInteractor provide(TaskHistoryModule module, TaskHistoryInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskHistoryInteractor(impl));
    }

    @Override
    public TaskHistoryInteractor get() {
        // Provider lookup precedes the module call every time.
        return provide(module, implProvider.get());
    }
}
