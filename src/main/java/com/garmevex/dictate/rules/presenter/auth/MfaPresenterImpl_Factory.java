/*
 * Supplies MfaPresenterImpl instances to Dagger: get() fetches an MfaInteractor from the stored
 * provider, and newInstance() wraps it in a new presenter.
 */
package com.garmevex.dictate.rules.presenter.auth;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractor;

import dagger.internal.Factory;

public final class MfaPresenterImpl_Factory implements Factory<MfaPresenterImpl> {
  private final Provider<MfaInteractor> interactorProvider;

  public MfaPresenterImpl_Factory(Provider<MfaInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public MfaPresenterImpl get() {
    return newInstance(interactorProvider.get());
  }

  public static MfaPresenterImpl_Factory create(Provider<MfaInteractor> interactorProvider) {
    return new MfaPresenterImpl_Factory(interactorProvider);
  }

  /**
   * Can be called directly when the interactor is already at hand, since it makes no provider
   * call.
   */
  public static MfaPresenterImpl newInstance(MfaInteractor interactor) {
    return new MfaPresenterImpl(interactor);
  }
}
