package com.garmevex.dictate.rules.presenter.settings;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractor;

import p9.b_2;

/**
 * Builds FirebaseInstanceIdPresenterImpl around a single FirebaseTokenInteractor source.
 */
public final class FirebaseInstanceIdPresenterImpl_Factory implements b_2<FirebaseInstanceIdPresenterImpl> {
  private final a_2<FirebaseTokenInteractor> interactorProvider;

  public FirebaseInstanceIdPresenterImpl_Factory(
      a_2<FirebaseTokenInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public FirebaseInstanceIdPresenterImpl get() {
    // Each call fetches the interactor from the source again and returns a new presenter.
    return new FirebaseInstanceIdPresenterImpl(interactorProvider.get());
  }

  public static FirebaseInstanceIdPresenterImpl_Factory create(
      a_2<FirebaseTokenInteractor> interactorProvider) {
    return new FirebaseInstanceIdPresenterImpl_Factory(interactorProvider);
  }

  public static FirebaseInstanceIdPresenterImpl newInstance(FirebaseTokenInteractor interactor) {
    return new FirebaseInstanceIdPresenterImpl(interactor);
  }
}
