/*
 * Supplies Dagger with DeleteTaskAttachmentInteractorImpl objects that need an InteractorRunner, a
 * TaskPoster and an OkHttpClientManager. The factory holds one provider for each and defers every
 * lookup to get, which resolves them and forwards the three values to newInstance for
 * construction.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class DeleteTaskAttachmentInteractorImpl_Factory
    implements Factory<DeleteTaskAttachmentInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public DeleteTaskAttachmentInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // No provider is checked or resolved here; a null provider only throws a NullPointerException
    // later, inside get.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public DeleteTaskAttachmentInteractorImpl get() {
    // Java evaluates these calls left to right (runner, then poster, then client manager), and
    // each get produces a separate interactor object.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static DeleteTaskAttachmentInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DeleteTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Bypasses the providers entirely, so a caller that already holds the three dependencies can
   * build the interactor without a factory.
   */
  public static DeleteTaskAttachmentInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new DeleteTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
