package com.garmevex.dictate.rules.presenter.auth;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractor;

import p9.b_2;

/**
 * Supplies RecoveryPasswordPresenterImpl. Each get() builds a new presenter around whatever the
 * stored source returns at that moment.
 */
public final class RecoveryPasswordPresenterImpl_Factory implements b_2<RecoveryPasswordPresenterImpl> {
  private final a_2<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider;

  public RecoveryPasswordPresenterImpl_Factory(
      a_2<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider) {
    this.recoveryPasswordInteractorProvider = recoveryPasswordInteractorProvider;
  }

  @Override
  public RecoveryPasswordPresenterImpl get() {
    return newInstance(recoveryPasswordInteractorProvider.get());
  }

  public static RecoveryPasswordPresenterImpl_Factory create(
      a_2<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider) {
    return new RecoveryPasswordPresenterImpl_Factory(recoveryPasswordInteractorProvider);
  }

  /**
   * Static path that skips the stored source, for callers already holding an interactor. No null
   * check is made here.
   */
  public static RecoveryPasswordPresenterImpl newInstance(
      RecoveryPasswordInteractor recoveryPasswordInteractor) {
    return new RecoveryPasswordPresenterImpl(recoveryPasswordInteractor);
  }
}
