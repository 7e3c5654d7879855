/*
 * Builds TaskQueueAttachmentsInteractorImpl objects from three injected dependencies: an
 * InteractorRunner, a TaskPoster and an OkHttpClientManager. get() resolves each provider in
 * declaration order and passes the results to newInstance, which calls the constructor, so each
 * call returns a fresh interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.recorder;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class TaskQueueAttachmentsInteractorImpl_Factory implements Factory<TaskQueueAttachmentsInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  /**
   * Unlike the layer and subject factories in this package, this one also needs the HTTP client
   * manager.
   */
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public TaskQueueAttachmentsInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public TaskQueueAttachmentsInteractorImpl get() {
    // Arguments are evaluated left to right: runner, poster, then client manager. If a provider
    // throws, the later lookups never run.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static TaskQueueAttachmentsInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new TaskQueueAttachmentsInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static TaskQueueAttachmentsInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // The parameter order must stay runner, poster, client manager to match the constructor.
    return new TaskQueueAttachmentsInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
