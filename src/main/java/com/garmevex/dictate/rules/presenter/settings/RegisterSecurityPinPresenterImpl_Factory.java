package com.garmevex.dictate.rules.presenter.settings;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractor;

import p9.b_2;

/**
 * Builds RegisterSecurityPinPresenterImpl around a single RegisterSecurityPinInteractor source.
 */
public final class RegisterSecurityPinPresenterImpl_Factory implements b_2<RegisterSecurityPinPresenterImpl> {
  private final a_2<RegisterSecurityPinInteractor> interactorProvider;

  public RegisterSecurityPinPresenterImpl_Factory(
      a_2<RegisterSecurityPinInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public RegisterSecurityPinPresenterImpl get() {
    // Each call fetches the interactor from the source again and returns a new presenter.
    return new RegisterSecurityPinPresenterImpl(interactorProvider.get());
  }

  public static RegisterSecurityPinPresenterImpl_Factory create(
      a_2<RegisterSecurityPinInteractor> interactorProvider) {
    return new RegisterSecurityPinPresenterImpl_Factory(interactorProvider);
  }

  public static RegisterSecurityPinPresenterImpl newInstance(
      RegisterSecurityPinInteractor interactor) {
    return new RegisterSecurityPinPresenterImpl(interactor);
  }
}
