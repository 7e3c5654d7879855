package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds CreateTaskQueueInteractorImpl on demand. Nothing is cached, so each get() constructs a
 * fresh object.
 */
public final class CreateTaskQueueInteractorImpl_Factory
    implements b_2<CreateTaskQueueInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  public CreateTaskQueueInteractorImpl_Factory(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    // Not null-checked. A null provider throws only when get() runs.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public CreateTaskQueueInteractorImpl get() {
    // Queries both providers on every call.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static CreateTaskQueueInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    return new CreateTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Constructs directly from values the caller already has.
   */
  public static CreateTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new CreateTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }
}
