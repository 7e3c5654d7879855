/*
 * Supplies Dagger with DeleteTaskInteractorImpl objects built from an InteractorRunner, a
 * TaskPoster and an OkHttpClientManager. The three providers are stored when the factory is made
 * and resolved only in get, which passes the resulting values to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class DeleteTaskInteractorImpl_Factory implements Factory<DeleteTaskInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public DeleteTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Assignments only store the providers; none is checked here, so a null provider throws a
    // NullPointerException when get first uses it.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public DeleteTaskInteractorImpl get() {
    // Each call asks all three providers again, in left-to-right order, and constructs a new
    // interactor, so callers never get back an earlier instance from this method.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static DeleteTaskInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DeleteTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static DeleteTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new DeleteTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
