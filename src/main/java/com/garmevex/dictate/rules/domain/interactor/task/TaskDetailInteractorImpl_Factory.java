/*
 * Supplies Dagger with TaskDetailInteractorImpl objects that need an InteractorRunner, a
 * TaskPoster and an OkHttpClientManager. Providers for all three are stored at construction and
 * resolved only in get, which passes the resulting values to newInstance to build the interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class TaskDetailInteractorImpl_Factory implements Factory<TaskDetailInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskDetailInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Assignment alone, with no null check, means a null provider throws a NullPointerException
    // only when get uses it.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskDetailInteractorImpl get() {
    // Java evaluates the calls left to right (runner, poster, then client manager), and a distinct
    // interactor comes back from every call.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskDetailInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskDetailInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies build the interactor directly.
   */
  public static TaskDetailInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskDetailInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
