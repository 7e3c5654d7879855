/*
 * Produces UpdateUserInteractorImpl objects. The factory keeps providers for a task runner, a task
 * poster and an HTTP client manager, and resolves all three on every get().
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class UpdateUserInteractorImpl_Factory implements Factory<UpdateUserInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // No null checks are made here; a null provider surfaces as a NullPointerException the first
    // time get() uses it.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public UpdateUserInteractorImpl get() {
    // Delegates to newInstance, so the provider path and the static path build the interactor
    // through one constructor call.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateUserInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // The parameter order runner, poster, client manager matches the constructor; because all
    // three types differ, swapped arguments would not compile.
    return new UpdateUserInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
