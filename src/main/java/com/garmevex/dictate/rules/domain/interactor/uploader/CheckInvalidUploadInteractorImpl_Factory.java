/*
 * Builds CheckInvalidUploadInteractorImpl instances for Dagger. Its state is three final providers
 * captured by the constructor or by create. get() resolves each of them in turn and hands the
 * values to the static newInstance, which calls the interactor's three-argument constructor.
 * Nothing is stored between calls, so every get() returns a new interactor; whether the runner,
 * poster or client manager is reused depends on the providers themselves.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class CheckInvalidUploadInteractorImpl_Factory implements Factory<CheckInvalidUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Only saves the providers; dependencies are looked up later, in get().
   */
  public CheckInvalidUploadInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static CheckInvalidUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new CheckInvalidUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Can be called directly with objects that are already available, bypassing the providers.
   */
  public static CheckInvalidUploadInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new CheckInvalidUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public CheckInvalidUploadInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
