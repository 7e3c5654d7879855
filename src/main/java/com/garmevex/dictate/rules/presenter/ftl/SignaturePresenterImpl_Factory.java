/*
 * Produces SignaturePresenterImpl objects for Dagger, each given an UpdateUserSignatureInteractor
 * from the settings interactor package, fetched from the stored provider.
 */
package com.garmevex.dictate.rules.presenter.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserSignatureInteractor;

import dagger.internal.Factory;

public final class SignaturePresenterImpl_Factory implements Factory<SignaturePresenterImpl> {
  private final Provider<UpdateUserSignatureInteractor> interactorProvider;

  public SignaturePresenterImpl_Factory(
      Provider<UpdateUserSignatureInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public SignaturePresenterImpl get() {
    // Every call resolves the provider and builds a new presenter, and the factory keeps no
    // instance of either the presenter or the interactor.
    return newInstance(interactorProvider.get());
  }

  public static SignaturePresenterImpl_Factory create(
      Provider<UpdateUserSignatureInteractor> interactorProvider) {
    return new SignaturePresenterImpl_Factory(interactorProvider);
  }

  public static SignaturePresenterImpl newInstance(UpdateUserSignatureInteractor interactor) {
    return new SignaturePresenterImpl(interactor);
  }
}
