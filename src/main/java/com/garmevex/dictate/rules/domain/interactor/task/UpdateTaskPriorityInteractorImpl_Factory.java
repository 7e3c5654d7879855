/*
 * Creates UpdateTaskPriorityInteractorImpl instances under Dagger's Factory contract. The three
 * providers held in final fields are the factory's only state. get() reads one value from each and
 * passes them, in constructor order, to newInstance. Because newInstance is static and takes plain
 * objects, it and get() build the interactor the same way and differ only in where the arguments
 * come from.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class UpdateTaskPriorityInteractorImpl_Factory implements Factory<UpdateTaskPriorityInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * No null checks are made here, so a missing provider shows up as a NullPointerException on the
   * first get().
   */
  public UpdateTaskPriorityInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static UpdateTaskPriorityInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateTaskPriorityInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateTaskPriorityInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateTaskPriorityInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  /**
   * Returns a new interactor on each call, built from freshly queried providers.
   */
  @Override
  public UpdateTaskPriorityInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
