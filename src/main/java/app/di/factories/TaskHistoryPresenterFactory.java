/*
 * Provides TaskHistoryPresenter from a TaskHistoryPresenterImpl via
 * TaskHistoryModule.provideTaskHistoryPresenter. get() fetches the impl and calls the static
 * provide(), which performs the module call and rejects a null result.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenterImpl;

/**
 * Provides TaskHistoryPresenter through TaskHistoryModule.provideTaskHistoryPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskHistoryPresenterFactory implements Factory<TaskHistoryPresenter> {

    private final TaskHistoryModule module;
    /**
     * Source of presenter impls; sharing depends on the provider's scope.
     */
    private final Provider<TaskHistoryPresenterImpl> implProvider;

    /**
     * No validation of either argument.
     */
    public TaskHistoryPresenterFactory(TaskHistoryModule module, Provider<TaskHistoryPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskHistoryPresenterFactory create(TaskHistoryModule module, Provider<TaskHistoryPresenterImpl> implProvider) {
        return new TaskHistoryPresenterFactory(module, implProvider);
    }

    /**
     * Usable directly with a given impl; a null module return throws NullPointerException.
     */
    public static TaskHistoryPresenter provide(TaskHistoryModule module, TaskHistoryPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskHistoryPresenter(impl));
    }

    @Override
    public TaskHistoryPresenter get() {
        // Fetch the impl, then pass it through the module, on each call.
        return provide(module, implProvider.get());
    }
}
