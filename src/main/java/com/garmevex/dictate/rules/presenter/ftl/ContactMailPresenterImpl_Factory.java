/*
 * Produces ContactMailPresenterImpl objects for Dagger, each wired to an
 * UpdateUserContactEmailInteractor obtained from the provider given at construction.
 */
package com.garmevex.dictate.rules.presenter.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor;

import dagger.internal.Factory;

public final class ContactMailPresenterImpl_Factory implements Factory<ContactMailPresenterImpl> {
  private final Provider<UpdateUserContactEmailInteractor> interactorProvider;

  public ContactMailPresenterImpl_Factory(
      Provider<UpdateUserContactEmailInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public ContactMailPresenterImpl get() {
    // Nothing is cached here: every call resolves the provider and constructs another presenter.
    return newInstance(interactorProvider.get());
  }

  public static ContactMailPresenterImpl_Factory create(
      Provider<UpdateUserContactEmailInteractor> interactorProvider) {
    return new ContactMailPresenterImpl_Factory(interactorProvider);
  }

  /**
   * Takes the interactor as it is, with no null check, and passes it straight to the constructor.
   */
  public static ContactMailPresenterImpl newInstance(
      UpdateUserContactEmailInteractor interactor) {
    return new ContactMailPresenterImpl(interactor);
  }
}
