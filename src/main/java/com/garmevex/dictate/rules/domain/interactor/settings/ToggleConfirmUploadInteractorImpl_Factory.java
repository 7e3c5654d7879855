/*
 * Creates ToggleConfirmUploadInteractorImpl objects. The factory stores providers for an
 * InteractorRunner, a TaskPoster and an OkHttpClientManager and resolves all three only when get()
 * is called. It passes the values, in that order, through newInstance to the interactor's
 * constructor, so every call returns a new instance.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class ToggleConfirmUploadInteractorImpl_Factory implements Factory<ToggleConfirmUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Takes providers rather than values so that each get() can request current ones.
   */
  public ToggleConfirmUploadInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public ToggleConfirmUploadInteractorImpl get() {
    // A provider exception ends the call here, and later providers in the argument list are not
    // queried.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static ToggleConfirmUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new ToggleConfirmUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static ToggleConfirmUploadInteractorImpl newInstance(
      InteractorRunner interactorExecutor, TaskPoster mainThread,
      OkHttpClientManager okHttpClientManager) {
    // Must match the constructor's parameter order exactly.
    return new ToggleConfirmUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
