/*
 * Supplies TaskEditorInteractor by passing a TaskEditorInteractorImpl from implProvider to
 * TaskEditorModule.provideTaskEditorInteractor. get() is the provider lookup in front of the
 * static provide(), which null-checks the module's result, so a value or an exception comes back.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractorImpl;

/**
 * Provides TaskEditorInteractor through TaskEditorModule.provideTaskEditorInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskEditorInteractorFactory implements Factory<TaskEditorInteractor> {

    private final TaskEditorModule module;
    /**
     * Yields the impl given to the module; reuse follows the provider's scoping.
     */
    private final Provider<TaskEditorInteractorImpl> implProvider;

    /**
     * Neither argument is checked here.
     */
    public TaskEditorInteractorFactory(TaskEditorModule module, Provider<TaskEditorInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskEditorInteractorFactory create(TaskEditorModule module, Provider<TaskEditorInteractorImpl> implProvider) {
        return new TaskEditorInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException when provideTaskEditorInteractor
     * returns null.
     */
    public static TaskEditorInteractor provide(TaskEditorModule module, TaskEditorInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskEditorInteractor(impl));
    }

    @Override
    public TaskEditorInteractor get() {
        // One provider lookup and one module call, in that order.
        return provide(module, implProvider.get());
    }
}
