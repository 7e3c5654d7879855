/*
 * Supplies Dagger with TaskAttachmentUploadInteractorImpl objects that depend on an
 * InteractorRunner, a TaskPoster and an OkHttpClientManager. One provider per dependency is stored
 * when the factory is created; get resolves them on demand and passes the three values to
 * newInstance, which runs the interactor's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class TaskAttachmentUploadInteractorImpl_Factory
    implements Factory<TaskAttachmentUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskAttachmentUploadInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Providers are assigned without validation, so a null one throws a NullPointerException only
    // when get later calls it.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskAttachmentUploadInteractorImpl get() {
    // The runner, poster and client manager are fetched in that order because arguments are
    // evaluated left to right, and each call constructs a fresh interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskAttachmentUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskAttachmentUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Constructs the interactor directly from values a caller already holds, with no provider
   * lookups.
   */
  public static TaskAttachmentUploadInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new TaskAttachmentUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
