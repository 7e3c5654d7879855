/*
 * Supplies DeleteTaskAttachmentInteractor to the graph. get() takes a
 * DeleteTaskAttachmentInteractorImpl from its provider, passes it to TaskAttachmentsModule and
 * null-checks what comes back.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractorImpl;

/**
 * Provides DeleteTaskAttachmentInteractor through TaskAttachmentsModule.provideDeleteTaskAttachmentInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class DeleteTaskAttachmentInteractorFactory implements Factory<DeleteTaskAttachmentInteractor> {

    /**
     * Shared by every get() call on this factory and set once in the constructor.
     */
    private final TaskAttachmentsModule module;
    /**
     * Called once per get() and never at construction, so building the factory creates no impl.
     */
    private final Provider<DeleteTaskAttachmentInteractorImpl> implProvider;

    public DeleteTaskAttachmentInteractorFactory(TaskAttachmentsModule module, Provider<DeleteTaskAttachmentInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DeleteTaskAttachmentInteractorFactory create(TaskAttachmentsModule module, Provider<DeleteTaskAttachmentInteractorImpl> implProvider) {
        // Equivalent to calling the constructor.
        return new DeleteTaskAttachmentInteractorFactory(module, implProvider);
    }

    public static DeleteTaskAttachmentInteractor provide(TaskAttachmentsModule module, DeleteTaskAttachmentInteractorImpl impl) {
        // A null from provideDeleteTaskAttachmentInteractor throws NullPointerException rather
        // than being returned.
        return Preconditions.checkNotNullFromProvides(module.provideDeleteTaskAttachmentInteractor(impl));
    }

    @Override
    public DeleteTaskAttachmentInteractor get() {
        return provide(module, implProvider.get());
    }
}
