/*
 * Creates RecoveryPasswordPresenterImpl objects for Dagger from a RecoveryPasswordInteractor
 * provider held in a final field. The public constructor and create() both yield an equivalent
 * factory, and get() resolves the interactor before delegating to newInstance().
 */
package com.garmevex.dictate.rules.presenter.auth;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractor;

import dagger.internal.Factory;

public final class RecoveryPasswordPresenterImpl_Factory implements Factory<RecoveryPasswordPresenterImpl> {
  private final Provider<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider;

  public RecoveryPasswordPresenterImpl_Factory(
      Provider<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider) {
    this.recoveryPasswordInteractorProvider = recoveryPasswordInteractorProvider;
  }

  @Override
  public RecoveryPasswordPresenterImpl get() {
    // Returns a new presenter on each call, and the provider decides whether the interactor itself
    // is shared between those presenters.
    return newInstance(recoveryPasswordInteractorProvider.get());
  }

  public static RecoveryPasswordPresenterImpl_Factory create(
      Provider<RecoveryPasswordInteractor> recoveryPasswordInteractorProvider) {
    return new RecoveryPasswordPresenterImpl_Factory(recoveryPasswordInteractorProvider);
  }

  public static RecoveryPasswordPresenterImpl newInstance(
      RecoveryPasswordInteractor recoveryPasswordInteractor) {
    return new RecoveryPasswordPresenterImpl(recoveryPasswordInteractor);
  }
}
