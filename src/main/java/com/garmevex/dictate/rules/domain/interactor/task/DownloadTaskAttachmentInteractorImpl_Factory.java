package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds DownloadTaskAttachmentInteractorImpl on demand. No instance is kept, so each get()
 * constructs a new object.
 */
public final class DownloadTaskAttachmentInteractorImpl_Factory
    implements b_2<DownloadTaskAttachmentInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  private final a_2<OkHttpClientManager> okHttpClientManagerProvider;

  public DownloadTaskAttachmentInteractorImpl_Factory(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    // Stored without validation. A null provider shows up only as a NullPointerException when
    // get() runs.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public DownloadTaskAttachmentInteractorImpl get() {
    // All three providers are asked on every call. Whether the client or runners are shared
    // depends on the providers.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static DownloadTaskAttachmentInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DownloadTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * For callers that already have all three dependencies. The providers are skipped.
   */
  public static DownloadTaskAttachmentInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new DownloadTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
