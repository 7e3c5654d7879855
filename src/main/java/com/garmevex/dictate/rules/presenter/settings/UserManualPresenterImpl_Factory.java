/*
 * Supplies UserManualPresenterImpl objects that need one interactor to list user manuals and one
 * to download them. The two providers are held unresolved and asked once each per get call, and
 * every call builds a new presenter. newInstance does the same from objects the caller already
 * has.
 */
package com.garmevex.dictate.rules.presenter.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.settings.DownloadUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractor;

import dagger.internal.Factory;

public final class UserManualPresenterImpl_Factory implements Factory<UserManualPresenterImpl> {
  private final Provider<ListUserManualInteractor> listUserManualInteractorProvider;

  private final Provider<DownloadUserManualInteractor> downloadUserManualInteractorProvider;

  public UserManualPresenterImpl_Factory(
      Provider<ListUserManualInteractor> listUserManualInteractorProvider,
      Provider<DownloadUserManualInteractor> downloadUserManualInteractorProvider) {
    // Both providers are stored without a null check, so a null one only fails when get runs.
    this.listUserManualInteractorProvider = listUserManualInteractorProvider;
    this.downloadUserManualInteractorProvider = downloadUserManualInteractorProvider;
  }

  @Override
  public UserManualPresenterImpl get() {
    // The listing interactor is resolved and passed before the download one, as in the
    // constructor; if the first provider throws, the second is never asked.
    return new UserManualPresenterImpl(
        listUserManualInteractorProvider.get(), downloadUserManualInteractorProvider.get());
  }

  public static UserManualPresenterImpl_Factory create(
      Provider<ListUserManualInteractor> listUserManualInteractorProvider,
      Provider<DownloadUserManualInteractor> downloadUserManualInteractorProvider) {
    return new UserManualPresenterImpl_Factory(listUserManualInteractorProvider, downloadUserManualInteractorProvider);
  }

  /**
   * Bypasses both providers and passes the two interactors to the constructor unchanged.
   */
  public static UserManualPresenterImpl newInstance(
      ListUserManualInteractor listUserManualInteractor,
      DownloadUserManualInteractor downloadUserManualInteractor) {
    return new UserManualPresenterImpl(listUserManualInteractor, downloadUserManualInteractor);
  }
}
