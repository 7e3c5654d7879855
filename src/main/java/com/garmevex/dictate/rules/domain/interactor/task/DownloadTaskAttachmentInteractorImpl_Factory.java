/*
 * Supplies Dagger with DownloadTaskAttachmentInteractorImpl objects that depend on an
 * InteractorRunner, a TaskPoster and an OkHttpClientManager. The factory keeps one provider per
 * dependency and resolves them only in get, which then passes the three values to newInstance to
 * call the interactor's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class DownloadTaskAttachmentInteractorImpl_Factory
    implements Factory<DownloadTaskAttachmentInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public DownloadTaskAttachmentInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Nothing is validated or fetched at this point; a null provider surfaces as a
    // NullPointerException only once get is called.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public DownloadTaskAttachmentInteractorImpl get() {
    // Arguments run left to right, so the runner is obtained first, then the poster, then the
    // client manager, and every call creates a new interactor.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static DownloadTaskAttachmentInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DownloadTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Lets code that already has the three dependencies construct the interactor directly, with no
   * providers involved.
   */
  public static DownloadTaskAttachmentInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new DownloadTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
