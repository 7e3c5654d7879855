/*
 * Supplies Dagger with PlaybackInteractorImpl objects built from an InteractorRunner provider and
 * a TaskPoster provider. The providers are only stored at construction; get resolves both on each
 * call and hands them to newInstance, which constructs the interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class PlaybackInteractorImpl_Factory implements Factory<PlaybackInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public PlaybackInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public PlaybackInteractorImpl get() {
    // The runner is resolved before the poster (left-to-right argument order), and every call
    // returns a distinct interactor rather than a cached one.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static PlaybackInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new PlaybackInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static PlaybackInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new PlaybackInteractorImpl(interactorExecutor, mainThread);
  }
}
