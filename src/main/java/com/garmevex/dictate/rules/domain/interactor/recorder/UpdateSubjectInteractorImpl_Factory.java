/*
 * Supplies UpdateSubjectInteractorImpl to Dagger, building one per get() call from an
 * InteractorRunner and a TaskPoster taken from its providers.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class UpdateSubjectInteractorImpl_Factory implements Factory<UpdateSubjectInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  /**
   * The factory never uses the poster itself; it only forwards the value to the interactor.
   */
  private final Provider<TaskPoster> mainThreadProvider;

  public UpdateSubjectInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public UpdateSubjectInteractorImpl get() {
    // Lookups happen here, once per call, not when the factory is created.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static UpdateSubjectInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new UpdateSubjectInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static UpdateSubjectInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    // Bypasses the providers for callers that already hold both values.
    return new UpdateSubjectInteractorImpl(interactorExecutor, mainThread);
  }
}
