package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds PlaybackInteractorImpl on demand. No instance is cached, so every get() returns a new
 * one.
 */
public final class PlaybackInteractorImpl_Factory implements b_2<PlaybackInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  public PlaybackInteractorImpl_Factory(a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public PlaybackInteractorImpl get() {
    // Both providers are queried again on each call, in constructor argument order.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static PlaybackInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider) {
    return new PlaybackInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Skips the providers when the caller already holds both dependencies.
   */
  public static PlaybackInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new PlaybackInteractorImpl(interactorExecutor, mainThread);
  }
}
