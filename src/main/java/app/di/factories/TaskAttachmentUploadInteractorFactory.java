/*
 * Supplies TaskAttachmentUploadInteractor by passing a TaskAttachmentUploadInteractorImpl from
 * implProvider to TaskAttachmentUploadModule.provideTaskAttachmentUploadInteractor. get() is
 * provider lookup followed by the static provide(), and provide() wraps the module call in a null
 * check, so the binding resolves to a value or throws.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractorImpl;

/**
 * Provides TaskAttachmentUploadInteractor through TaskAttachmentUploadModule.provideTaskAttachmentUploadInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskAttachmentUploadInteractorFactory implements Factory<TaskAttachmentUploadInteractor> {

    /**
     * The module instance used by every get(); it is not replaced after construction.
     */
    private final TaskAttachmentUploadModule module;
    /**
     * Yields the impl handed to the module; reuse across calls follows the provider's scoping.
     */
    private final Provider<TaskAttachmentUploadInteractorImpl> implProvider;

    /**
     * Stores both references as given, without null checks.
     */
    public TaskAttachmentUploadInteractorFactory(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskAttachmentUploadInteractorFactory create(TaskAttachmentUploadModule module, Provider<TaskAttachmentUploadInteractorImpl> implProvider) {
        return new TaskAttachmentUploadInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException if
     * provideTaskAttachmentUploadInteractor returns null.
     */
    public static TaskAttachmentUploadInteractor provide(TaskAttachmentUploadModule module, TaskAttachmentUploadInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskAttachmentUploadInteractor(impl));
    }

    @Override
    public TaskAttachmentUploadInteractor get() {
        // Order per call: impl from the provider, then the module method.
        return provide(module, implProvider.get());
    }
}
