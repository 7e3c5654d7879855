/*
 * Builds SettingsPresenterImpl objects from six providers: the settings, update-user and
 * invalidate-user interactors, the document-type interactor, and the two toggle interactors for
 * receiving notifications and confirming uploads. The constructor and create keep the providers
 * unresolved. get asks each one once per call, in constructor order, and returns a new presenter.
 * newInstance takes the six objects ready-made.
 */
package com.garmevex.dictate.rules.presenter.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.settings.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.SettingsInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleConfirmUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.UpdateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;

import dagger.internal.Factory;

/**
 * Serves as the injector's source of SettingsPresenterImpl. Its only state is the six final
 * providers set in the constructor.
 */
public final class SettingsPresenterImpl_Factory implements Factory<SettingsPresenterImpl> {
  private final Provider<SettingsInteractor> settingsInteractorProvider;

  private final Provider<UpdateUserInteractor> updateUserInteractorProvider;

  private final Provider<InvalidateUserInteractor> invalidateUserInteractorProvider;

  private final Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private final Provider<ToggleReceiveNotificationInteractor> toggleReceiveNotificationInteractorProvider;

  private final Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider;

  public SettingsPresenterImpl_Factory(Provider<SettingsInteractor> settingsInteractorProvider,
      Provider<UpdateUserInteractor> updateUserInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<ToggleReceiveNotificationInteractor> toggleReceiveNotificationInteractorProvider,
      Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider) {
    // Each provider is stored as passed, with no null check, so a null provider fails only when
    // get calls it.
    this.settingsInteractorProvider = settingsInteractorProvider;
    this.updateUserInteractorProvider = updateUserInteractorProvider;
    this.invalidateUserInteractorProvider = invalidateUserInteractorProvider;
    this.documentTypeInteractorProvider = documentTypeInteractorProvider;
    this.toggleReceiveNotificationInteractorProvider = toggleReceiveNotificationInteractorProvider;
    this.toggleConfirmUploadInteractorProvider = toggleConfirmUploadInteractorProvider;
  }

  @Override
  public SettingsPresenterImpl get() {
    // Java evaluates these calls left to right, so the settings interactor is resolved first and
    // the confirm-upload toggle last. If a provider throws, get fails and the providers after it
    // are not asked.
    return new SettingsPresenterImpl(
        settingsInteractorProvider.get(),
        updateUserInteractorProvider.get(),
        invalidateUserInteractorProvider.get(),
        documentTypeInteractorProvider.get(),
        toggleReceiveNotificationInteractorProvider.get(),
        toggleConfirmUploadInteractorProvider.get());
  }

  /**
   * Static way to build the factory. It wraps the six providers without resolving any, so no
   * interactor exists until get runs.
   */
  public static SettingsPresenterImpl_Factory create(
      Provider<SettingsInteractor> settingsInteractorProvider,
      Provider<UpdateUserInteractor> updateUserInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<ToggleReceiveNotificationInteractor> toggleReceiveNotificationInteractorProvider,
      Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider) {
    return new SettingsPresenterImpl_Factory(settingsInteractorProvider, updateUserInteractorProvider, invalidateUserInteractorProvider, documentTypeInteractorProvider, toggleReceiveNotificationInteractorProvider, toggleConfirmUploadInteractorProvider);
  }

  /**
   * Builds the presenter the same way as get, but from six objects that are already resolved; the
   * arguments are used exactly as passed, with no provider involved.
   */
  public static SettingsPresenterImpl newInstance(SettingsInteractor settingsInteractor,
      UpdateUserInteractor updateUserInteractor,
      InvalidateUserInteractor invalidateUserInteractor,
      DocumentTypeInteractor documentTypeInteractor,
      ToggleReceiveNotificationInteractor toggleReceiveNotificationInteractor,
      ToggleConfirmUploadInteractor toggleConfirmUploadInteractor) {
    return new SettingsPresenterImpl(settingsInteractor, updateUserInteractor, invalidateUserInteractor, documentTypeInteractor, toggleReceiveNotificationInteractor, toggleConfirmUploadInteractor);
  }
}
