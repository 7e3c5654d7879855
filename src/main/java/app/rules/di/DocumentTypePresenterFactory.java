/*
 * Supplies a DocumentTypePresenter by asking implProvider for a DocumentTypePresenterImpl and
 * passing it to the module's bindDocumentTypePresenter. get() sends every request through the
 * static provide, so the static path and the instance path give the same result.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenter;
import com.garmevex.dictate.rules.presenter.settings.DocumentTypePresenterImpl;

/**
 * Provides DocumentTypePresenter through DocumentTypeModule.bindDocumentTypePresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class DocumentTypePresenterFactory implements Factory<DocumentTypePresenter> {

    private final DocumentTypeModule module;
    private final Provider<DocumentTypePresenterImpl> implProvider;

    public DocumentTypePresenterFactory(DocumentTypeModule module, Provider<DocumentTypePresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Does the same as the public constructor; both take the module and the provider in the same
     * order.
     */
    public static DocumentTypePresenterFactory create(DocumentTypeModule module, Provider<DocumentTypePresenterImpl> implProvider) {
        return new DocumentTypePresenterFactory(module, implProvider);
    }

    /**
     * A null result from bindDocumentTypePresenter makes checkNotNullFromProvides throw a
     * NullPointerException instead of returning null.
     */
    public static DocumentTypePresenter provide(DocumentTypeModule module, DocumentTypePresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindDocumentTypePresenter(impl));
    }

    @Override
    public DocumentTypePresenter get() {
        return provide(module, implProvider.get());
    }
}
