/*
 * Supplies TaskQueueAttachmentsInteractor by passing a TaskQueueAttachmentsInteractorImpl from
 * implProvider to RecorderTaskAttachmentsModule.provideTaskQueueAttachmentsInteractor. get() is
 * the provider lookup followed by the static provide(), which wraps the module call in a null
 * check, so the binding never resolves to null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractorImpl;

/**
 * Provides TaskQueueAttachmentsInteractor through RecorderTaskAttachmentsModule.provideTaskQueueAttachmentsInteractor; get() caches nothing, so
 * each call asks implProvider again.
 */
public final class TaskQueueAttachmentsInteractorFactory implements Factory<TaskQueueAttachmentsInteractor> {

    /**
     * The module held for the factory's lifetime and used by every get().
     */
    private final RecorderTaskAttachmentsModule module;
    /**
     * Source of the impl; whether calls share one depends on this provider's scoping.
     */
    private final Provider<TaskQueueAttachmentsInteractorImpl> implProvider;

    /**
     * Stores both arguments without validating them, so a null fails only later inside get().
     */
    public TaskQueueAttachmentsInteractorFactory(RecorderTaskAttachmentsModule module, Provider<TaskQueueAttachmentsInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static TaskQueueAttachmentsInteractorFactory create(RecorderTaskAttachmentsModule module, Provider<TaskQueueAttachmentsInteractorImpl> implProvider) {
        return new TaskQueueAttachmentsInteractorFactory(module, implProvider);
    }

    /**
     * Callable without a factory when the impl already exists; checkNotNullFromProvides throws
     * NullPointerException if the module returns null.
     */
    public static TaskQueueAttachmentsInteractor provide(RecorderTaskAttachmentsModule module, TaskQueueAttachmentsInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskQueueAttachmentsInteractor(impl));
    }

    @Override
    public TaskQueueAttachmentsInteractor get() {
        // Order per call: impl from the provider, then the module method.
        return provide(module, implProvider.get());
    }
}
