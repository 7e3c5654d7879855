/*
 * Resolves DownloadTaskAttachmentInteractor for injection. A DownloadTaskAttachmentInteractorImpl
 * comes from implProvider and TaskAttachmentsModule maps it to the interface. Preconditions turns
 * a null result into an exception.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractorImpl;

/**
 * Provides DownloadTaskAttachmentInteractor through TaskAttachmentsModule.provideDownloadTaskAttachmentInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class DownloadTaskAttachmentInteractorFactory implements Factory<DownloadTaskAttachmentInteractor> {

    /**
     * The same module object serves every get() and is fixed at construction.
     */
    private final TaskAttachmentsModule module;
    /**
     * Asked for an impl once per get(), so the impl's lifetime is whatever this provider gives.
     */
    private final Provider<DownloadTaskAttachmentInteractorImpl> implProvider;

    public DownloadTaskAttachmentInteractorFactory(TaskAttachmentsModule module, Provider<DownloadTaskAttachmentInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DownloadTaskAttachmentInteractorFactory create(TaskAttachmentsModule module, Provider<DownloadTaskAttachmentInteractorImpl> implProvider) {
        return new DownloadTaskAttachmentInteractorFactory(module, implProvider);
    }

    public static DownloadTaskAttachmentInteractor provide(TaskAttachmentsModule module, DownloadTaskAttachmentInteractorImpl impl) {
        // A null from provideDownloadTaskAttachmentInteractor throws NullPointerException;
        // otherwise the module's value is returned as is.
        return Preconditions.checkNotNullFromProvides(module.provideDownloadTaskAttachmentInteractor(impl));
    }

    @Override
    public DownloadTaskAttachmentInteractor get() {
        return provide(module, implProvider.get());
    }
}
