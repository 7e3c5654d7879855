/*
 * Provides TaskDetailPresenter from a TaskDetailPresenterImpl by way of
 * TaskDetailModule.provideTaskDetailPresenter. get() obtains the impl and calls the static
 * provide(), which performs the module call and throws if it returns null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenterImpl;

/**
 * Provides TaskDetailPresenter through TaskDetailModule.provideTaskDetailPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskDetailPresenterFactory implements Factory<TaskDetailPresenter> {

    private final TaskDetailModule module;
    /**
     * Source of presenter impls; the provider's scoping governs reuse.
     */
    private final Provider<TaskDetailPresenterImpl> implProvider;

    /**
     * Stores arguments as given, with no validation.
     */
    public TaskDetailPresenterFactory(TaskDetailModule module, Provider<TaskDetailPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskDetailPresenterFactory create(TaskDetailModule module, Provider<TaskDetailPresenterImpl> implProvider) {
        return new TaskDetailPresenterFactory(module, implProvider);
    }

    /**
     * Usable directly with a prebuilt impl; a null module return throws NullPointerException.
     */
    public static TaskDetailPresenter provide(TaskDetailModule module, TaskDetailPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskDetailPresenter(impl));
    }

    @Override
    public TaskDetailPresenter get() {
        // Provider is queried before the module on every call.
        return provide(module, implProvider.get());
    }
}
