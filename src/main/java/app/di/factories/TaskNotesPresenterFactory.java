/*
 * Provides TaskNotesPresenter by routing a TaskNotesPresenterImpl from implProvider through
 * TaskNotesModule.provideTaskNotesPresenter. get() does the lookup and delegates to the static
 * provide(), which throws if the module returns null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenterImpl;

/**
 * Provides TaskNotesPresenter through TaskNotesModule.provideTaskNotesPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskNotesPresenterFactory implements Factory<TaskNotesPresenter> {

    private final TaskNotesModule module;
    /**
     * Yields presenter impls; reuse follows the provider's scoping.
     */
    private final Provider<TaskNotesPresenterImpl> implProvider;

    /**
     * Both references are kept as given, unchecked.
     */
    public TaskNotesPresenterFactory(TaskNotesModule module, Provider<TaskNotesPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskNotesPresenterFactory create(TaskNotesModule module, Provider<TaskNotesPresenterImpl> implProvider) {
        return new TaskNotesPresenterFactory(module, implProvider);
    }

    /**
     * Works with an impl supplied directly; a null module result throws NullPointerException.
     */
    public static TaskNotesPresenter provide(TaskNotesModule module, TaskNotesPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskNotesPresenter(impl));
    }

    @Override
    public TaskNotesPresenter get() {
        // The provider is asked before the module on each call.
        return provide(module, implProvider.get());
    }
}
