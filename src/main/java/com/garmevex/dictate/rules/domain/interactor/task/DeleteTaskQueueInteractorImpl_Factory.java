/*
 * Supplies Dagger with DeleteTaskQueueInteractorImpl objects from an InteractorRunner provider and
 * a TaskPoster provider. get resolves both providers when called and hands the values to
 * newInstance, while create is a static way to build the factory itself.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class DeleteTaskQueueInteractorImpl_Factory
    implements Factory<DeleteTaskQueueInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public DeleteTaskQueueInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public DeleteTaskQueueInteractorImpl get() {
    // The runner provider is called before the poster provider, following Java's left-to-right
    // argument order, and each call yields a fresh interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static DeleteTaskQueueInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new DeleteTaskQueueInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  public static DeleteTaskQueueInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread) {
    return new DeleteTaskQueueInteractorImpl(interactorExecutor, mainThread);
  }
}
