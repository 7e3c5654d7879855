/*
 * Supplies Dagger with TaskEditorInteractorImpl objects from providers of an InteractorRunner, a
 * TaskPoster and an OkHttpClientManager. The factory resolves nothing until get, which asks each
 * provider once per call and passes the three results to newInstance for construction.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class TaskEditorInteractorImpl_Factory
    implements Factory<TaskEditorInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskEditorInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // The providers are kept as passed, with no null check, so a null one fails with a
    // NullPointerException inside get, not here.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskEditorInteractorImpl get() {
    // Arguments are evaluated left to right, runner first and client manager last, and every call
    // returns a new interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskEditorInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskEditorInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Builds the interactor without going through providers, for callers that already hold all three
   * values.
   */
  public static TaskEditorInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskEditorInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
