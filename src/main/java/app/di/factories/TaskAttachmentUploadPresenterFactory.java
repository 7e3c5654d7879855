/*
 * Provides TaskAttachmentUploadPresenter from a TaskAttachmentUploadPresenterImpl, routed through
 * TaskAttachmentUploadModule.provideTaskAttachmentUploadPresenter. get() obtains the impl and
 * delegates to the static provide(), which performs the module call and rejects a null result with
 * an exception.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenter;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenterImpl;

/**
 * Provides TaskAttachmentUploadPresenter through TaskAttachmentUploadModule.provideTaskAttachmentUploadPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskAttachmentUploadPresenterFactory implements Factory<TaskAttachmentUploadPresenter> {

    /**
     * The same module type as TaskAttachmentUploadInteractorFactory uses, held here for presenter
     * creation.
     */
    private final TaskAttachmentUploadModule module;
    /**
     * Source of presenter impls; scoping of this provider controls instance sharing.
     */
    private final Provider<TaskAttachmentUploadPresenterImpl> implProvider;

    /**
     * No validation on either argument.
     */
    public TaskAttachmentUploadPresenterFactory(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskAttachmentUploadPresenterFactory create(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadPresenterImpl> implProvider) {
        return new TaskAttachmentUploadPresenterFactory(module, implProvider);
    }

    /**
     * Callable directly with a ready impl; a null module result throws NullPointerException.
     */
    public static TaskAttachmentUploadPresenter provide(TaskAttachmentUploadModule module, TaskAttachmentUploadPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskAttachmentUploadPresenter(impl));
    }

    @Override
    public TaskAttachmentUploadPresenter get() {
        // Impl lookup precedes the module call each time.
        return provide(module, implProvider.get());
    }
}
