/*
 * Builds SubjectHistoryInteractorImpl for dependency injection in the subject package. It stores
 * three providers and turns them into constructor arguments whenever an instance is requested.
 */
package com.garmevex.dictate.rules.domain.interactor.subject;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class SubjectHistoryInteractorImpl_Factory implements Factory<SubjectHistoryInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public SubjectHistoryInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Nothing is resolved here; each provider is consulted only later, inside get().
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public SubjectHistoryInteractorImpl get() {
    // Resolution order is runner, poster, then client manager, following Java's left-to-right
    // argument evaluation. An exception from any provider stops the build before the constructor
    // runs.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static SubjectHistoryInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Equivalent to the constructor, with the providers passed through unchanged.
    return new SubjectHistoryInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static SubjectHistoryInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // Direct construction path that takes resolved dependencies instead of providers.
    return new SubjectHistoryInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
