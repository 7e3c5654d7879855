package com.garmevex.dictate.rules.presenter.auth;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.auth.AuthInteractor;

import p9.b_2;

/**
 * Builds a new AuthPresenterImpl per get() call. The interactor source is stored as given, with no
 * null check.
 */
public final class AuthPresenterImpl_Factory implements b_2<AuthPresenterImpl> {
  private final a_2<AuthInteractor> interactorProvider;

  public AuthPresenterImpl_Factory(a_2<AuthInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public AuthPresenterImpl get() {
    // The interactor is fetched anew on every call and not cached here.
    return newInstance(interactorProvider.get());
  }

  public static AuthPresenterImpl_Factory create(a_2<AuthInteractor> interactorProvider) {
    return new AuthPresenterImpl_Factory(interactorProvider);
  }

  public static AuthPresenterImpl newInstance(AuthInteractor interactor) {
    return new AuthPresenterImpl(interactor);
  }
}
