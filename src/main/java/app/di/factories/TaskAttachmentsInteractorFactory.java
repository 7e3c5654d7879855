/*
 * Supplies TaskAttachmentsInteractor by giving a TaskAttachmentsInteractorImpl from implProvider
 * to TaskAttachmentsModule.provideTaskAttachmentsInteractor. get() is a provider lookup plus the
 * static provide(), which null-checks the module's return, so dependents never receive null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractorImpl;

/**
 * Provides TaskAttachmentsInteractor through TaskAttachmentsModule.provideTaskAttachmentsInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class TaskAttachmentsInteractorFactory implements Factory<TaskAttachmentsInteractor> {

    /**
     * The same module type that TaskAttachmentsPresenterFactory and
     * ToggleIncludeTaskAttachmentInteractorFactory use.
     */
    private final TaskAttachmentsModule module;
    /**
     * Source of the impl; instance reuse follows this provider's scoping.
     */
    private final Provider<TaskAttachmentsInteractorImpl> implProvider;

    /**
     * Keeps references unchecked; a null fails on first get().
     */
    public TaskAttachmentsInteractorFactory(TaskAttachmentsModule module, Provider<TaskAttachmentsInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskAttachmentsInteractorFactory create(TaskAttachmentsModule module, Provider<TaskAttachmentsInteractorImpl> implProvider) {
        return new TaskAttachmentsInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException when the module method returns null.
     */
    public static TaskAttachmentsInteractor provide(TaskAttachmentsModule module, TaskAttachmentsInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskAttachmentsInteractor(impl));
    }

    @Override
    public TaskAttachmentsInteractor get() {
        // Provider first, module second, once per call.
        return provide(module, implProvider.get());
    }
}
