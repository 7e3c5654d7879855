/*
 * Supplies DocumentTypePresenterImpl objects that need a DocumentTypeInteractor and an
 * UpdateUserDocumentTypeInteractor. The two providers are stored unresolved and asked once each
 * whenever get runs. Every call therefore yields a new presenter built from whatever objects the
 * providers return at that moment.
 */
package com.garmevex.dictate.rules.presenter.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractor;

import dagger.internal.Factory;

public final class DocumentTypePresenterImpl_Factory implements Factory<DocumentTypePresenterImpl> {
  private final Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private final Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider;

  public DocumentTypePresenterImpl_Factory(
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider) {
    // Stored without a null check, so a null provider fails only when get calls it.
    this.documentTypeInteractorProvider = documentTypeInteractorProvider;
    this.updateUserDocumentTypeInteractorProvider = updateUserDocumentTypeInteractorProvider;
  }

  @Override
  public DocumentTypePresenterImpl get() {
    // The document-type interactor goes first and the update interactor second, matching the
    // constructor.
    return new DocumentTypePresenterImpl(
        documentTypeInteractorProvider.get(), updateUserDocumentTypeInteractorProvider.get());
  }

  public static DocumentTypePresenterImpl_Factory create(
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider) {
    return new DocumentTypePresenterImpl_Factory(documentTypeInteractorProvider, updateUserDocumentTypeInteractorProvider);
  }

  /**
   * Takes both interactors ready-made and bypasses the providers entirely.
   */
  public static DocumentTypePresenterImpl newInstance(DocumentTypeInteractor documentTypeInteractor,
      UpdateUserDocumentTypeInteractor updateUserDocumentTypeInteractor) {
    return new DocumentTypePresenterImpl(documentTypeInteractor, updateUserDocumentTypeInteractor);
  }
}
