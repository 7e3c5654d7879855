/*
 * Supplies GroupPresenterImpl objects that take a GroupInteractor and an
 * UpdateUserGroupInteractor. create and the constructor only hold the providers. get asks each
 * provider once per call and builds a new presenter, and newInstance does the same from objects
 * that are already resolved.
 */
package com.garmevex.dictate.rules.presenter.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserGroupInteractor;

import dagger.internal.Factory;

public final class GroupPresenterImpl_Factory implements Factory<GroupPresenterImpl> {
  private final Provider<GroupInteractor> groupInteractorProvider;

  private final Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider;

  public GroupPresenterImpl_Factory(Provider<GroupInteractor> groupInteractorProvider,
      Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider) {
    // Neither provider is checked, so a null one only surfaces as a NullPointerException inside
    // get.
    this.groupInteractorProvider = groupInteractorProvider;
    this.updateUserGroupInteractorProvider = updateUserGroupInteractorProvider;
  }

  @Override
  public GroupPresenterImpl get() {
    // The group interactor goes first and the update interactor second, as the constructor
    // expects; if the first provider throws, the second is never asked.
    return new GroupPresenterImpl(groupInteractorProvider.get(), updateUserGroupInteractorProvider.get());
  }

  public static GroupPresenterImpl_Factory create(
      Provider<GroupInteractor> groupInteractorProvider,
      Provider<UpdateUserGroupInteractor> updateUserGroupInteractorProvider) {
    return new GroupPresenterImpl_Factory(groupInteractorProvider, updateUserGroupInteractorProvider);
  }

  public static GroupPresenterImpl newInstance(GroupInteractor groupInteractor,
      UpdateUserGroupInteractor updateUserGroupInteractor) {
    return new GroupPresenterImpl(groupInteractor, updateUserGroupInteractor);
  }
}
