/*
 * Hands out SaveDraftTaskQueueInteractorImpl instances. Each get() fetches an InteractorRunner and
 * a TaskPoster from its providers and builds a new interactor from them; the two providers are the
 * only state kept between calls.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class SaveDraftTaskQueueInteractorImpl_Factory implements Factory<SaveDraftTaskQueueInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  /**
   * Both providers are stored as given and are final, so the factory's dependencies are fixed once
   * it is built.
   */
  public SaveDraftTaskQueueInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public SaveDraftTaskQueueInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static SaveDraftTaskQueueInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    // Static counterpart of the constructor, for code that wires factories together.
    return new SaveDraftTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static SaveDraftTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new SaveDraftTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }
}
