/*
 * Supplies Dagger with TaskHistoryInteractorImpl objects that depend on an InteractorRunner, a
 * TaskPoster and an OkHttpClientManager. Building the factory only stores one provider per
 * dependency; get resolves all three and hands them to newInstance, which calls the interactor's
 * constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class TaskHistoryInteractorImpl_Factory
    implements Factory<TaskHistoryInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskHistoryInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Nothing is resolved or validated here, so a null provider throws a NullPointerException only
    // once get runs.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskHistoryInteractorImpl get() {
    // The runner, poster and client manager are fetched in that left-to-right order on every call,
    // and each call yields a separate interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskHistoryInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskHistoryInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Constructs the interactor straight from supplied dependencies, skipping the providers.
   */
  public static TaskHistoryInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskHistoryInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
