/*
 * Provides ToggleIncludeTaskAttachmentInteractor by handing a
 * ToggleIncludeTaskAttachmentInteractorImpl from implProvider to
 * TaskAttachmentsModule.provideToggleIncludeTaskAttachmentInteractor. get() performs the lookup
 * and delegates to the static provide(), which runs the module method and turns a null result into
 * an exception. The module type is the same one TaskAttachmentsInteractorFactory and
 * TaskAttachmentsPresenterFactory use.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractorImpl;

/**
 * Provides ToggleIncludeTaskAttachmentInteractor through TaskAttachmentsModule.provideToggleIncludeTaskAttachmentInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class ToggleIncludeTaskAttachmentInteractorFactory implements Factory<ToggleIncludeTaskAttachmentInteractor> {

    /**
     * Set at construction and reused by every get() call.
     */
    private final TaskAttachmentsModule module;
    /**
     * Source of the impl; instance sharing follows this provider's scoping.
     */
    private final Provider<ToggleIncludeTaskAttachmentInteractorImpl> implProvider;

    /**
     * Neither argument is null-checked, so a bad reference surfaces on the first get().
     */
    public ToggleIncludeTaskAttachmentInteractorFactory(TaskAttachmentsModule module, Provider<ToggleIncludeTaskAttachmentInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static ToggleIncludeTaskAttachmentInteractorFactory create(TaskAttachmentsModule module, Provider<ToggleIncludeTaskAttachmentInteractorImpl> implProvider) {
        return new ToggleIncludeTaskAttachmentInteractorFactory(module, implProvider);
    }

    /**
     * Usable directly with a prebuilt impl; checkNotNullFromProvides throws NullPointerException
     * when the module method returns null.
     */
    public static ToggleIncludeTaskAttachmentInteractor provide(TaskAttachmentsModule module, ToggleIncludeTaskAttachmentInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideToggleIncludeTaskAttachmentInteractor(impl));
    }

    @Override
    public ToggleIncludeTaskAttachmentInteractor get() {
        // The impl is fetched before the module runs, once per call.
        return provide(module, implProvider.get());
    }
}
