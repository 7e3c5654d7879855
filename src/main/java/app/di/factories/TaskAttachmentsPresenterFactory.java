/*
 * Provides TaskAttachmentsPresenter by passing a TaskAttachmentsPresenterImpl from implProvider to
 * TaskAttachmentsModule.provideTaskAttachmentsPresenter. get() chains the lookup into the static
 * provide(), whose null check guarantees a non-null presenter or an exception.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenterImpl;

/**
 * Provides TaskAttachmentsPresenter through TaskAttachmentsModule.provideTaskAttachmentsPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskAttachmentsPresenterFactory implements Factory<TaskAttachmentsPresenter> {

    private final TaskAttachmentsModule module;
    /**
     * Yields presenter impls; sharing depends on the provider's scope.
     */
    private final Provider<TaskAttachmentsPresenterImpl> implProvider;

    /**
     * Both arguments are stored without validation.
     */
    public TaskAttachmentsPresenterFactory(TaskAttachmentsModule module, Provider<TaskAttachmentsPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskAttachmentsPresenterFactory create(TaskAttachmentsModule module, Provider<TaskAttachmentsPresenterImpl> implProvider) {
        return new TaskAttachmentsPresenterFactory(module, implProvider);
    }

    /**
     * Works with any impl handed in; checkNotNullFromProvides throws NullPointerException on a
     * null module result.
     */
    public static TaskAttachmentsPresenter provide(TaskAttachmentsModule module, TaskAttachmentsPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskAttachmentsPresenter(impl));
    }

    @Override
    public TaskAttachmentsPresenter get() {
        // Fetches the impl, then routes it through the module, every call.
        return provide(module, implProvider.get());
    }
}
