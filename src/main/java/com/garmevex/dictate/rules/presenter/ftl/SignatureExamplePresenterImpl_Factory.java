package com.garmevex.dictate.rules.presenter.ftl;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractor;

import p9.b_2;

/**
 * The only dependency is SkipSignatureInteractor, not a signature updater, so the presenter
 * receives only that.
 */
public final class SignatureExamplePresenterImpl_Factory implements b_2<SignatureExamplePresenterImpl> {
  private final a_2<SkipSignatureInteractor> interactorProvider;

  public SignatureExamplePresenterImpl_Factory(
      a_2<SkipSignatureInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SignatureExamplePresenterImpl get() {
    // Fresh presenter on each call, built around the interactor fetched right then.
    return newInstance(interactorProvider.get());
  }

  public static SignatureExamplePresenterImpl_Factory create(
      a_2<SkipSignatureInteractor> interactorProvider) {
    return new SignatureExamplePresenterImpl_Factory(interactorProvider);
  }

  public static SignatureExamplePresenterImpl newInstance(
      SkipSignatureInteractor interactor) {
    return new SignatureExamplePresenterImpl(interactor);
  }
}
