package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds CreateTaskInteractorImpl on demand. No instance is cached, so every get() yields a new
 * one.
 */
public final class CreateTaskInteractorImpl_Factory implements b_2<CreateTaskInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  public CreateTaskInteractorImpl_Factory(a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public CreateTaskInteractorImpl get() {
    // Both providers are asked again on each call, in constructor argument order.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static CreateTaskInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    return new CreateTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Skips the providers when the caller already holds both dependencies.
   */
  public static CreateTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new CreateTaskInteractorImpl(interactorExecutor, mainThread);
  }
}
