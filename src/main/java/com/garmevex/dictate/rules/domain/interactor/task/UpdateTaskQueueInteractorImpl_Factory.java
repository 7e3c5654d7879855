/*
 * Wires UpdateTaskQueueInteractorImpl into dependency injection. create or the constructor
 * captures providers for the runner, the poster and the client manager. get() turns them into a
 * new interactor by calling each provider once and passing the three results to newInstance. The
 * factory holds no cache, so every get() builds a separate interactor object.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class UpdateTaskQueueInteractorImpl_Factory implements Factory<UpdateTaskQueueInteractorImpl> {
  /**
   * Final, so the set of providers cannot change after construction.
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateTaskQueueInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static UpdateTaskQueueInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Argument order must match the interactor constructor: runner, poster, then client manager.
   */
  public static UpdateTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateTaskQueueInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  /**
   * Providers are queried in argument order, left to right.
   */
  @Override
  public UpdateTaskQueueInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
