/*
 * Supplies Dagger with CreateTaskInteractorImpl objects built from an InteractorRunner provider
 * and a TaskPoster provider. get resolves both providers on every call and hands the values to
 * newInstance, which callers can also use directly when they already hold the two values.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class CreateTaskInteractorImpl_Factory implements Factory<CreateTaskInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public CreateTaskInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public CreateTaskInteractorImpl get() {
    // The runner is fetched before the poster because arguments are evaluated left to right, and
    // every call returns a distinct interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static CreateTaskInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new CreateTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static CreateTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new CreateTaskInteractorImpl(interactorExecutor, mainThread);
  }
}
