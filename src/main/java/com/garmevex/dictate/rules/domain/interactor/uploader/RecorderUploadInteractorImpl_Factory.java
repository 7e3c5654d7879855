/*
 * Creates RecorderUploadInteractorImpl instances for Dagger, using a fourth provider, for a
 * NetworkHelper, next to the runner, poster and client manager. The constructor or create stores
 * all four providers. get() asks each for a value in the order runner, poster, client manager,
 * network helper, and passes them to newInstance, which calls the four-argument interactor
 * constructor. No instance is cached, so each get() builds a new interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.helper.NetworkHelper;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class RecorderUploadInteractorImpl_Factory implements Factory<RecorderUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Resolved last in get(). Adding or reordering a dependency means changing the constructor,
   * create, newInstance and get() together so the argument positions still line up.
   */
  private final Provider<NetworkHelper> networkHelperProvider;

  public RecorderUploadInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    this.networkHelperProvider = networkHelperProvider;
  }

  public static RecorderUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    return new RecorderUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider, networkHelperProvider);
  }

  /**
   * Static and independent of the providers, for building the interactor from objects that are
   * already resolved.
   */
  public static RecorderUploadInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager,
      NetworkHelper networkHelper) {
    return new RecorderUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager, networkHelper);
  }

  @Override
  public RecorderUploadInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get(), networkHelperProvider.get());
  }
}
