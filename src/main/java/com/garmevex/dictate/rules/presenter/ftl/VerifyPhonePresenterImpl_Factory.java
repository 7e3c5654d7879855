package com.garmevex.dictate.rules.presenter.ftl;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractor;

import p9.b_2;

/**
 * Supplies VerifyPhonePresenterImpl, one new instance per get() call.
 */
public final class VerifyPhonePresenterImpl_Factory implements b_2<VerifyPhonePresenterImpl> {
  private final a_2<VerifyPhoneInteractor> verifyPhoneInteractorProvider;

  public VerifyPhonePresenterImpl_Factory(
      a_2<VerifyPhoneInteractor> verifyPhoneInteractorProvider) {
    this.verifyPhoneInteractorProvider = verifyPhoneInteractorProvider;
  }

  @Override
  public VerifyPhonePresenterImpl get() {
    // The source is called on each get(). Any exception it throws escapes before the presenter is
    // constructed.
    return newInstance(verifyPhoneInteractorProvider.get());
  }

  public static VerifyPhonePresenterImpl_Factory create(
      a_2<VerifyPhoneInteractor> verifyPhoneInteractorProvider) {
    return new VerifyPhonePresenterImpl_Factory(verifyPhoneInteractorProvider);
  }

  public static VerifyPhonePresenterImpl newInstance(VerifyPhoneInteractor verifyPhoneInteractor) {
    return new VerifyPhonePresenterImpl(verifyPhoneInteractor);
  }
}
