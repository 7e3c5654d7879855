/*
 * Provides ToggleReceiveNotificationInteractorImpl instances for injection. Three providers, for
 * an InteractorRunner, a TaskPoster and an OkHttpClientManager, are captured at construction and
 * read only inside get(). get() passes one value from each to newInstance, which calls the
 * constructor directly, so no instance is reused between calls.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class ToggleReceiveNotificationInteractorImpl_Factory implements Factory<ToggleReceiveNotificationInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  /**
   * Stays unread until get(), with the same role as in the other settings factories.
   */
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public ToggleReceiveNotificationInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public ToggleReceiveNotificationInteractorImpl get() {
    // Evaluation runs left to right: runner, poster, then client manager.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static ToggleReceiveNotificationInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Static equivalent of the constructor, for wiring code.
    return new ToggleReceiveNotificationInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static ToggleReceiveNotificationInteractorImpl newInstance(
      InteractorRunner interactorExecutor, TaskPoster mainThread,
      OkHttpClientManager okHttpClientManager) {
    // The argument order here and in get() must track the constructor's.
    return new ToggleReceiveNotificationInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
