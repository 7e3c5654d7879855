/*
 * Supplies Dagger with RejectTaskInteractorImpl objects that need an InteractorRunner, a
 * TaskPoster and an OkHttpClientManager. Each dependency has its own stored provider, and get
 * resolves all three when called and forwards them to newInstance for construction.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class RejectTaskInteractorImpl_Factory implements Factory<RejectTaskInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public RejectTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // The providers are stored as given with no null check, so a null provider fails with a
    // NullPointerException inside get rather than here.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public RejectTaskInteractorImpl get() {
    // All three providers are asked again on every call, runner first, poster second and client
    // manager last, so each get builds a new interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static RejectTaskInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new RejectTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static RejectTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new RejectTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
