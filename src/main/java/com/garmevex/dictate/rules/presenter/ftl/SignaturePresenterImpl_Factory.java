package com.garmevex.dictate.rules.presenter.ftl;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor;

import p9.b_2;

/**
 * Takes UpdateUserSignatureInteractor from the settings package even though this presenter sits
 * under ftl. Moving either class means updating the import.
 */
public final class SignaturePresenterImpl_Factory implements b_2<SignaturePresenterImpl> {
  private final a_2<UpdateUserSignatureInteractor> interactorProvider;

  public SignaturePresenterImpl_Factory(
      a_2<UpdateUserSignatureInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SignaturePresenterImpl get() {
    // Builds a new presenter each call; nothing is held between calls.
    return newInstance(interactorProvider.get());
  }

  public static SignaturePresenterImpl_Factory create(
      a_2<UpdateUserSignatureInteractor> interactorProvider) {
    return new SignaturePresenterImpl_Factory(interactorProvider);
  }

  public static SignaturePresenterImpl newInstance(UpdateUserSignatureInteractor interactor) {
    return new SignaturePresenterImpl(interactor);
  }
}
