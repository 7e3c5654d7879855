/*
 * Creates InsertLayerInteractorImpl for dependency injection. get() draws a runner and a poster
 * from the stored providers and delegates to newInstance, which calls the interactor constructor
 * directly.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder;

import javax.inject.Provider;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class InsertLayerInteractorImpl_Factory implements Factory<InsertLayerInteractorImpl> {
  /**
   * Read only in get(), so a null provider surfaces there as a NullPointerException rather than at
   * construction.
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public InsertLayerInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public InsertLayerInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static InsertLayerInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new InsertLayerInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static InsertLayerInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    // The order, runner then poster, must match the constructor. Swapping the parameters there
    // needs the same change here.
    return new InsertLayerInteractorImpl(interactorExecutor, mainThread);
  }
}
