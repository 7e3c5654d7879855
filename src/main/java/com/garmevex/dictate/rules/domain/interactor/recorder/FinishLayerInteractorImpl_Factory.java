/*
 * Produces FinishLayerInteractorImpl objects. On each get() call it asks an InteractorRunner
 * provider and a TaskPoster provider for values and passes them, in that order, to the
 * constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class FinishLayerInteractorImpl_Factory implements Factory<FinishLayerInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public FinishLayerInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public FinishLayerInteractorImpl get() {
    // Nothing is cached here, so two calls give two distinct interactors. The runner and poster
    // may still be shared if their providers return the same object.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static FinishLayerInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    // Does the same as the public constructor and serves as a static entry point for wiring code.
    return new FinishLayerInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static FinishLayerInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new FinishLayerInteractorImpl(interactorExecutor, mainThread);
  }
}
