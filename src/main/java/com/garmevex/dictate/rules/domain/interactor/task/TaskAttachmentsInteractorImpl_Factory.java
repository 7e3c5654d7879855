/*
 * Supplies Dagger with TaskAttachmentsInteractorImpl objects built from three providers: an
 * InteractorRunner, a TaskPoster and an OkHttpClientManager. The factory stores the providers and
 * resolves none of them until get, which collects one value from each and hands them to
 * newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class TaskAttachmentsInteractorImpl_Factory
    implements Factory<TaskAttachmentsInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskAttachmentsInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // No provider is checked here, so a null argument surfaces as a NullPointerException later, in
    // get.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskAttachmentsInteractorImpl get() {
    // Each call queries all three providers again, in left-to-right order, and returns a new
    // interactor, so nothing is cached between calls.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskAttachmentsInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskAttachmentsInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Usable without the factory when the runner, poster and client manager are already at hand.
   */
  public static TaskAttachmentsInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskAttachmentsInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
