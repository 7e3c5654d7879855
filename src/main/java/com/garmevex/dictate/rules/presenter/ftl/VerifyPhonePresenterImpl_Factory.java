/*
 * Produces VerifyPhonePresenterImpl objects for Dagger from a VerifyPhoneInteractor provider
 * stored at construction: get() resolves the provider, and newInstance() calls the presenter
 * constructor.
 */
package com.garmevex.dictate.rules.presenter.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractor;

import dagger.internal.Factory;

public final class VerifyPhonePresenterImpl_Factory implements Factory<VerifyPhonePresenterImpl> {
  private final Provider<VerifyPhoneInteractor> verifyPhoneInteractorProvider;

  public VerifyPhonePresenterImpl_Factory(
      Provider<VerifyPhoneInteractor> verifyPhoneInteractorProvider) {
    this.verifyPhoneInteractorProvider = verifyPhoneInteractorProvider;
  }

  @Override
  public VerifyPhonePresenterImpl get() {
    // Returns a fresh presenter on each call, and the provider decides whether presenters share an
    // interactor.
    return newInstance(verifyPhoneInteractorProvider.get());
  }

  public static VerifyPhonePresenterImpl_Factory create(
      Provider<VerifyPhoneInteractor> verifyPhoneInteractorProvider) {
    return new VerifyPhonePresenterImpl_Factory(verifyPhoneInteractorProvider);
  }

  /**
   * Needs no provider, so it builds the presenter directly from an existing interactor.
   */
  public static VerifyPhonePresenterImpl newInstance(VerifyPhoneInteractor verifyPhoneInteractor) {
    return new VerifyPhonePresenterImpl(verifyPhoneInteractor);
  }
}
