/*
 * Builds TaskNotesInteractorImpl objects for Dagger's Factory contract. The constructor or create
 * stores three providers, and each get() takes one value from each provider and passes them to
 * newInstance, which calls the interactor constructor. The factory keeps no other state and holds
 * no built instance, so every get() yields a new interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class TaskNotesInteractorImpl_Factory implements Factory<TaskNotesInteractorImpl> {
  /**
   * Read only inside get(). It is stored as given, so a null provider fails only when get() runs,
   * not at construction.
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskNotesInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static TaskNotesInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskNotesInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static TaskNotesInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskNotesInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  /**
   * Java evaluates arguments left to right, so the runner, poster and client manager providers are
   * queried in that order on every call.
   */
  @Override
  public TaskNotesInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
