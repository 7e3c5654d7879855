/*
 * Supplies Dagger with CreateTaskQueueInteractorImpl objects from two providers, an
 * InteractorRunner and a TaskPoster. The constructor and create only store the providers; get
 * later resolves each one and passes both values to newInstance, which builds the interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class CreateTaskQueueInteractorImpl_Factory
    implements Factory<CreateTaskQueueInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public CreateTaskQueueInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public CreateTaskQueueInteractorImpl get() {
    // Both providers are asked again on every call, runner first and then poster, and a fresh
    // interactor is constructed each time.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static CreateTaskQueueInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    // Returns a new factory on each call, so two factories made here share only the providers
    // passed in.
    return new CreateTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static CreateTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new CreateTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }
}
