/*
 * Produces SimpleUploadInteractorImpl objects under Dagger's Factory contract. Three providers,
 * captured once by the constructor or by create, are the factory's only state. Each get() takes
 * one value from every provider and passes them to the static newInstance, which calls the
 * interactor's constructor with the runner, the poster and the client manager, in that order.
 * Nothing is kept between calls, so each get() returns a new interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class SimpleUploadInteractorImpl_Factory implements Factory<SimpleUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Holds providers rather than values, so every lookup waits until get().
   */
  public SimpleUploadInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static SimpleUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new SimpleUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static SimpleUploadInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new SimpleUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  /**
   * Each call repeats all three provider lookups.
   */
  @Override
  public SimpleUploadInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
