/*
 * Builds FirebaseInstanceIdPresenterImpl objects around one FirebaseTokenInteractor, which is
 * resolved from a stored provider on each get or passed directly to newInstance.
 */
package com.garmevex.dictate.rules.presenter.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractor;

import dagger.internal.Factory;

public final class FirebaseInstanceIdPresenterImpl_Factory implements Factory<FirebaseInstanceIdPresenterImpl> {
  private final Provider<FirebaseTokenInteractor> interactorProvider;

  public FirebaseInstanceIdPresenterImpl_Factory(
      Provider<FirebaseTokenInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public FirebaseInstanceIdPresenterImpl get() {
    // Returns a new presenter on every call. Nothing is cached here, so whether presenters share
    // the interactor depends only on the provider.
    return new FirebaseInstanceIdPresenterImpl(interactorProvider.get());
  }

  public static FirebaseInstanceIdPresenterImpl_Factory create(
      Provider<FirebaseTokenInteractor> interactorProvider) {
    return new FirebaseInstanceIdPresenterImpl_Factory(interactorProvider);
  }

  public static FirebaseInstanceIdPresenterImpl newInstance(FirebaseTokenInteractor interactor) {
    return new FirebaseInstanceIdPresenterImpl(interactor);
  }
}
