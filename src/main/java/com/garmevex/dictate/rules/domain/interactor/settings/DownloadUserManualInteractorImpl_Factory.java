/*
 * Creates DownloadUserManualInteractorImpl objects for injection. The constructor captures three
 * providers, for an InteractorRunner, a TaskPoster and an OkHttpClientManager. get() asks each for
 * a value and hands them through newInstance to the interactor's constructor, so a new interactor
 * is produced per call.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class DownloadUserManualInteractorImpl_Factory implements Factory<DownloadUserManualInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  /**
   * The HTTP client manager dependency. This factory does no network work itself and only forwards
   * the object.
   */
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public DownloadUserManualInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public DownloadUserManualInteractorImpl get() {
    // Provider lookups run on the calling thread each time this method runs.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static DownloadUserManualInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Gives the same result as the constructor, offered as a static method for wiring code.
    return new DownloadUserManualInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static DownloadUserManualInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new DownloadUserManualInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
