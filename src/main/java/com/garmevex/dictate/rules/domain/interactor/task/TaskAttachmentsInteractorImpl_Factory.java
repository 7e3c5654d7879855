package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds TaskAttachmentsInteractorImpl on demand. No instance is retained, so every get() creates
 * a new object.
 */
public final class TaskAttachmentsInteractorImpl_Factory
    implements b_2<TaskAttachmentsInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  private final a_2<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskAttachmentsInteractorImpl_Factory(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    // Providers are kept without checks. A null one fails only when get() runs.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskAttachmentsInteractorImpl get() {
    // Each call reads all three providers again. Whether values are shared is up to the providers.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskAttachmentsInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskAttachmentsInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Bypasses the providers when the caller already has the dependencies.
   */
  public static TaskAttachmentsInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskAttachmentsInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
