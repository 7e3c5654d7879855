/*
 * Supplies SettingsInteractorImpl objects built from a single OkHttpClientManager, taken from its
 * provider on each get() call. Unlike the other factories here, it needs no runner or poster.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

public final class SettingsInteractorImpl_Factory implements Factory<SettingsInteractorImpl> {
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public SettingsInteractorImpl_Factory(Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public SettingsInteractorImpl get() {
    // Builds a new interactor per call, using whatever manager the provider returns at that
    // moment.
    return newInstance(okHttpClientManagerProvider.get());
  }

  public static SettingsInteractorImpl_Factory create(
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new SettingsInteractorImpl_Factory(okHttpClientManagerProvider);
  }

  /**
   * Lets callers construct the interactor directly from a manager they already hold.
   */
  public static SettingsInteractorImpl newInstance(OkHttpClientManager okHttpClientManager) {
    return new SettingsInteractorImpl(okHttpClientManager);
  }
}
