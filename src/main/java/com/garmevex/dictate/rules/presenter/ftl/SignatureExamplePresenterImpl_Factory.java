/*
 * Produces SignatureExamplePresenterImpl objects for Dagger, passing each one a
 * SkipSignatureInteractor taken from the stored provider.
 */
package com.garmevex.dictate.rules.presenter.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.ftl.SkipSignatureInteractor;

import dagger.internal.Factory;

public final class SignatureExamplePresenterImpl_Factory implements Factory<SignatureExamplePresenterImpl> {
  private final Provider<SkipSignatureInteractor> interactorProvider;

  public SignatureExamplePresenterImpl_Factory(
      Provider<SkipSignatureInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SignatureExamplePresenterImpl get() {
    // Resolves the provider again and returns a freshly constructed presenter on every call.
    return newInstance(interactorProvider.get());
  }

  public static SignatureExamplePresenterImpl_Factory create(
      Provider<SkipSignatureInteractor> interactorProvider) {
    return new SignatureExamplePresenterImpl_Factory(interactorProvider);
  }

  /**
   * Lets callers build the presenter directly from an interactor they already hold, bypassing the
   * provider.
   */
  public static SignatureExamplePresenterImpl newInstance(
      SkipSignatureInteractor interactor) {
    return new SignatureExamplePresenterImpl(interactor);
  }
}
