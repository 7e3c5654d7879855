/*
 * Provides TaskEditorPresenter by routing a TaskEditorPresenterImpl from implProvider through
 * TaskEditorModule.provideTaskEditorPresenter. get() delegates to the static provide() after the
 * lookup, and provide() turns a null module result into an exception.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskEditorPresenterImpl;

/**
 * Provides TaskEditorPresenter through TaskEditorModule.provideTaskEditorPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskEditorPresenterFactory implements Factory<TaskEditorPresenter> {

    private final TaskEditorModule module;
    /**
     * Source of presenter impls; its scoping decides sharing across calls.
     */
    private final Provider<TaskEditorPresenterImpl> implProvider;

    /**
     * Keeps both references without null checks.
     */
    public TaskEditorPresenterFactory(TaskEditorModule module, Provider<TaskEditorPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskEditorPresenterFactory create(TaskEditorModule module, Provider<TaskEditorPresenterImpl> implProvider) {
        return new TaskEditorPresenterFactory(module, implProvider);
    }

    /**
     * Callable with an impl already in hand; a null from the module throws NullPointerException.
     */
    public static TaskEditorPresenter provide(TaskEditorModule module, TaskEditorPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskEditorPresenter(impl));
    }

    @Override
    public TaskEditorPresenter get() {
        // Impl first, then module, each call.
        return provide(module, implProvider.get());
    }
}
