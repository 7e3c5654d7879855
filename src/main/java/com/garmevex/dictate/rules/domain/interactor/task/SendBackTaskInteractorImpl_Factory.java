package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds SendBackTaskInteractorImpl on demand. No instance is held, so every get() returns a new
 * object.
 */
public final class SendBackTaskInteractorImpl_Factory
    implements b_2<SendBackTaskInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  private final a_2<OkHttpClientManager> okHttpClientManagerProvider;

  public SendBackTaskInteractorImpl_Factory(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    // Not null-checked. A null provider throws only once get() is called.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public SendBackTaskInteractorImpl get() {
    // All three providers are asked on each call. Whether the results are shared is decided by the
    // providers.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static SendBackTaskInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    return new SendBackTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Constructs directly when the three dependencies are already available.
   */
  public static SendBackTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new SendBackTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
