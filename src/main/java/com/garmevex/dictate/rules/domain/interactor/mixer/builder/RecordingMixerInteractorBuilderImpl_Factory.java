/*
 * Supplies RecordingMixerInteractorBuilderImpl objects to Dagger. The two stored providers are
 * read only inside get(), which hands a runner and a poster to newInstance, so every call builds a
 * separate builder object.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer.builder;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class RecordingMixerInteractorBuilderImpl_Factory implements Factory<RecordingMixerInteractorBuilderImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  /**
   * Only stores the providers and does not call them, so creating the factory triggers no provider
   * lookups.
   */
  public RecordingMixerInteractorBuilderImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public RecordingMixerInteractorBuilderImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static RecordingMixerInteractorBuilderImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new RecordingMixerInteractorBuilderImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Used by get() and by any caller that already holds both values. The parameters line up by
   * position with the builder's constructor.
   */
  public static RecordingMixerInteractorBuilderImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new RecordingMixerInteractorBuilderImpl(interactorExecutor, mainThread);
  }
}
