/*
 * Produces UpdateTaskInteractorImpl objects on demand. get() asks each of three stored providers
 * for a value, the runner first, then the poster, then the client manager, and feeds them to the
 * static newInstance, which calls the interactor's constructor. The providers are fixed at
 * construction and never replaced, and nothing built is kept between calls.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class UpdateTaskInteractorImpl_Factory implements Factory<UpdateTaskInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Only forwards to the constructor and adds no checks or caching.
   */
  public static UpdateTaskInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  /**
   * Each call resolves all three providers again, so two calls give two separate interactors.
   */
  @Override
  public UpdateTaskInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
