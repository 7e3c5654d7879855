package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds RejectTaskInteractorImpl on demand. It retains nothing, so each get() constructs a fresh
 * object.
 */
public final class RejectTaskInteractorImpl_Factory implements b_2<RejectTaskInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  private final a_2<OkHttpClientManager> okHttpClientManagerProvider;

  public RejectTaskInteractorImpl_Factory(a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    // Providers are stored unchecked. A null one fails only inside get().
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public RejectTaskInteractorImpl get() {
    // Reads all three providers on every call. Sharing of the dependencies is up to each provider.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static RejectTaskInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    return new RejectTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Lets a caller with the dependencies in hand bypass the providers.
   */
  public static RejectTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new RejectTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
