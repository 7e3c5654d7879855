/*
 * Supplies Dagger with AddTaskNotesInteractorImpl objects built from three providers: an
 * InteractorRunner, a TaskPoster and an OkHttpClientManager. Building the factory only stores the
 * providers, and nothing is resolved until get runs, which asks each provider once and passes the
 * results to newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class AddTaskNotesInteractorImpl_Factory
    implements Factory<AddTaskNotesInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public AddTaskNotesInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // The providers are kept without a null check, so a null one fails with a NullPointerException
    // when get is called, not here.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public AddTaskNotesInteractorImpl get() {
    // Arguments are evaluated left to right, so the runner is fetched first, then the poster, then
    // the client manager, and each call returns a new interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static AddTaskNotesInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new AddTaskNotesInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static AddTaskNotesInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new AddTaskNotesInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
