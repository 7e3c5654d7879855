/*
 * Builds RegisterSecurityPinPresenterImpl objects from one RegisterSecurityPinInteractor, taken
 * from the stored provider each time get runs or handed straight to newInstance.
 */
package com.garmevex.dictate.rules.presenter.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.settings.RegisterSecurityPinInteractor;

import dagger.internal.Factory;

public final class RegisterSecurityPinPresenterImpl_Factory implements Factory<RegisterSecurityPinPresenterImpl> {
  private final Provider<RegisterSecurityPinInteractor> interactorProvider;

  public RegisterSecurityPinPresenterImpl_Factory(
      Provider<RegisterSecurityPinInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public RegisterSecurityPinPresenterImpl get() {
    // Every call yields a new presenter and asks the provider again, so the factory holds no
    // presenter between calls.
    return new RegisterSecurityPinPresenterImpl(interactorProvider.get());
  }

  public static RegisterSecurityPinPresenterImpl_Factory create(
      Provider<RegisterSecurityPinInteractor> interactorProvider) {
    return new RegisterSecurityPinPresenterImpl_Factory(interactorProvider);
  }

  public static RegisterSecurityPinPresenterImpl newInstance(
      RegisterSecurityPinInteractor interactor) {
    // Uses the given interactor as it is, without going through any provider.
    return new RegisterSecurityPinPresenterImpl(interactor);
  }
}
