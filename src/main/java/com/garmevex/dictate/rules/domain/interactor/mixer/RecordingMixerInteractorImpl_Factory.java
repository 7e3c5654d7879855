/*
 * Builds RecordingMixerInteractorImpl instances for Dagger from an InteractorRunner and a
 * TaskPoster, each taken from its own provider. get() resolves both providers on every call, so
 * each call yields a new interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class RecordingMixerInteractorImpl_Factory implements Factory<RecordingMixerInteractorImpl> {
  /**
   * Supplies the runner. It is queried once per get() call and never while the factory is being
   * built.
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public RecordingMixerInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public RecordingMixerInteractorImpl get() {
    // Java evaluates arguments left to right, so the runner is resolved before the poster.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static RecordingMixerInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new RecordingMixerInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static RecordingMixerInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    // Static path that skips providers. The argument order must match the interactor
    // constructor's.
    return new RecordingMixerInteractorImpl(interactorExecutor, mainThread);
  }
}
