package com.garmevex.dictate.rules.domain.interactor.task;

import ab.a_2;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import p9.b_2;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Builds DeleteTaskAttachmentInteractorImpl on demand. No instance is retained, so each get()
 * returns a new object.
 */
public final class DeleteTaskAttachmentInteractorImpl_Factory
    implements b_2<DeleteTaskAttachmentInteractorImpl> {
  private final a_2<InteractorRunner> interactorExecutorProvider;

  private final a_2<TaskPoster> mainThreadProvider;

  private final a_2<OkHttpClientManager> okHttpClientManagerProvider;

  public DeleteTaskAttachmentInteractorImpl_Factory(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    // Stored as given, with no null checks. A null provider surfaces only as a
    // NullPointerException inside get().
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public DeleteTaskAttachmentInteractorImpl get() {
    // All three providers are read on every call. Any sharing of the client or runners depends on
    // them.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static DeleteTaskAttachmentInteractorImpl_Factory create(
      a_2<InteractorRunner> interactorExecutorProvider,
      a_2<TaskPoster> mainThreadProvider,
      a_2<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DeleteTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * For callers already holding the three dependencies. No provider is touched.
   */
  public static DeleteTaskAttachmentInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new DeleteTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
