package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds DeleteTaskQueueInteractorImpl on demand. Nothing is cached, so each get() yields a fresh
 * instance.
 */
public final class DeleteTaskQueueInteractorImpl_Factory
    implements b_2<DeleteTaskQueueInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  public DeleteTaskQueueInteractorImpl_Factory(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    // No null checks here. A null provider fails later, inside get().
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public DeleteTaskQueueInteractorImpl get() {
    // Both providers are queried on every call.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static DeleteTaskQueueInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    return new DeleteTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Builds directly from dependencies the caller already holds.
   */
  public static DeleteTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new DeleteTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }
}
