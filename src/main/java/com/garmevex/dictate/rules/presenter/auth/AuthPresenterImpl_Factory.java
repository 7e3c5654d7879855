/*
 * Supplies AuthPresenterImpl instances to Dagger by taking an AuthInteractor from the stored
 * provider and passing it to the presenter's constructor.
 */
package com.garmevex.dictate.rules.presenter.auth;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractor;

import dagger.internal.Factory;

public final class AuthPresenterImpl_Factory implements Factory<AuthPresenterImpl> {
  private final Provider<AuthInteractor> interactorProvider;

  public AuthPresenterImpl_Factory(Provider<AuthInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public AuthPresenterImpl get() {
    // Each call asks the provider again and builds a fresh presenter, so any caching depends on
    // the provider or a wrapper.
    return newInstance(interactorProvider.get());
  }

  public static AuthPresenterImpl_Factory create(Provider<AuthInteractor> interactorProvider) {
    return new AuthPresenterImpl_Factory(interactorProvider);
  }

  public static AuthPresenterImpl newInstance(AuthInteractor interactor) {
    return new AuthPresenterImpl(interactor);
  }
}
