package com.garmevex.dictate.rules.presenter.settings;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserDocumentTypeInteractor;

import p9.b_2;

/**
 * Builds DocumentTypePresenterImpl from a DocumentTypeInteractor source and an
 * UpdateUserDocumentTypeInteractor source.
 */
public final class DocumentTypePresenterImpl_Factory implements b_2<DocumentTypePresenterImpl> {
  private final a_2<DocumentTypeInteractor> documentTypeInteractorProvider;

  private final a_2<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider;

  public DocumentTypePresenterImpl_Factory(
      a_2<DocumentTypeInteractor> documentTypeInteractorProvider,
      a_2<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider) {
    this.documentTypeInteractorProvider = documentTypeInteractorProvider;
    this.updateUserDocumentTypeInteractorProvider = updateUserDocumentTypeInteractorProvider;
  }

  @Override
  public DocumentTypePresenterImpl get() {
    // Each call fetches both values, the document type interactor first, and returns a new
    // presenter.
    return new DocumentTypePresenterImpl(
        documentTypeInteractorProvider.get(), updateUserDocumentTypeInteractorProvider.get());
  }

  public static DocumentTypePresenterImpl_Factory create(
      a_2<DocumentTypeInteractor> documentTypeInteractorProvider,
      a_2<UpdateUserDocumentTypeInteractor> updateUserDocumentTypeInteractorProvider) {
    return new DocumentTypePresenterImpl_Factory(documentTypeInteractorProvider, updateUserDocumentTypeInteractorProvider);
  }

  /**
   * Builds a presenter from ready interactors and skips the sources. Arguments follow the
   * constructor order.
   */
  public static DocumentTypePresenterImpl newInstance(DocumentTypeInteractor documentTypeInteractor,
      UpdateUserDocumentTypeInteractor updateUserDocumentTypeInteractor) {
    return new DocumentTypePresenterImpl(documentTypeInteractor, updateUserDocumentTypeInteractor);
  }
}
