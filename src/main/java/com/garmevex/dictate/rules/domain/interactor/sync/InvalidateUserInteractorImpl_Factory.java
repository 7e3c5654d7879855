/*
 * Builds InvalidateUserInteractorImpl instances for injection. Three providers are captured at
 * construction and resolved, in parameter order, on every get().
 */
package com.garmevex.dictate.rules.domain.interactor.sync;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class InvalidateUserInteractorImpl_Factory implements Factory<InvalidateUserInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public InvalidateUserInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // No dependency is fetched here; a provider that throws or is null only shows up when get()
    // runs.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public InvalidateUserInteractorImpl get() {
    // Returns a distinct InvalidateUserInteractorImpl on each call, since this factory caches
    // nothing.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static InvalidateUserInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Same as calling the constructor with these providers.
    return new InvalidateUserInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static InvalidateUserInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // Builds from already resolved values; get() routes through here, so this is the single place
    // that calls the interactor's constructor.
    return new InvalidateUserInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
