/*
 * Produces ResetPasswordPresenterImpl objects for Dagger from a ResetPasswordInteractor provider.
 * The provider is fixed at construction through the constructor or create(), and get() reads it
 * once per call before delegating to newInstance().
 */
package com.garmevex.dictate.rules.presenter.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractor;

import dagger.internal.Factory;

public final class ResetPasswordPresenterImpl_Factory implements Factory<ResetPasswordPresenterImpl> {
  private final Provider<ResetPasswordInteractor> resetPasswordInteractorProvider;

  public ResetPasswordPresenterImpl_Factory(
      Provider<ResetPasswordInteractor> resetPasswordInteractorProvider) {
    this.resetPasswordInteractorProvider = resetPasswordInteractorProvider;
  }

  @Override
  public ResetPasswordPresenterImpl get() {
    // Two calls give two distinct presenters, and they share an interactor only if the provider
    // returns the same one.
    return newInstance(resetPasswordInteractorProvider.get());
  }

  public static ResetPasswordPresenterImpl_Factory create(
      Provider<ResetPasswordInteractor> resetPasswordInteractorProvider) {
    return new ResetPasswordPresenterImpl_Factory(resetPasswordInteractorProvider);
  }

  public static ResetPasswordPresenterImpl newInstance(
      ResetPasswordInteractor resetPasswordInteractor) {
    return new ResetPasswordPresenterImpl(resetPasswordInteractor);
  }
}
