package com.garmevex.dictate.rules.presenter.auth;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractor;

import p9.b_2;

/**
 * Creates MfaPresenterImpl instances. Nothing is cached, so two get() calls yield two presenters.
 */
public final class MfaPresenterImpl_Factory implements b_2<MfaPresenterImpl> {
  private final a_2<MfaInteractor> interactorProvider;

  public MfaPresenterImpl_Factory(a_2<MfaInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public MfaPresenterImpl get() {
    return newInstance(interactorProvider.get());
  }

  /**
   * Same as calling the constructor; the source is stored without checks.
   */
  public static MfaPresenterImpl_Factory create(a_2<MfaInteractor> interactorProvider) {
    return new MfaPresenterImpl_Factory(interactorProvider);
  }

  public static MfaPresenterImpl newInstance(MfaInteractor interactor) {
    return new MfaPresenterImpl(interactor);
  }
}
