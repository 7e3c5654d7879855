package com.garmevex.dictate.rules.presenter.ftl;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.ftl.UpdateUserContactEmailInteractor;

import p9.b_2;

/**
 * Builds ContactMailPresenterImpl from an UpdateUserContactEmailInteractor source. The field is
 * final, so the source cannot be swapped after construction.
 */
public final class ContactMailPresenterImpl_Factory implements b_2<ContactMailPresenterImpl> {
  private final a_2<UpdateUserContactEmailInteractor> interactorProvider;

  public ContactMailPresenterImpl_Factory(
      a_2<UpdateUserContactEmailInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public ContactMailPresenterImpl get() {
    // New presenter per call, with the interactor requested once per call.
    return newInstance(interactorProvider.get());
  }

  public static ContactMailPresenterImpl_Factory create(
      a_2<UpdateUserContactEmailInteractor> interactorProvider) {
    return new ContactMailPresenterImpl_Factory(interactorProvider);
  }

  public static ContactMailPresenterImpl newInstance(
      UpdateUserContactEmailInteractor interactor) {
    return new ContactMailPresenterImpl(interactor);
  }
}
