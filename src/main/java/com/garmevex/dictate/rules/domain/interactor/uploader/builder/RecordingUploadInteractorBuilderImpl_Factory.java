/*
 * Builds RecordingUploadInteractorBuilderImpl objects for Dagger from four providers: an
 * InteractorRunner, a TaskPoster, an OkHttpClientManager and a NetworkHelper. The constructor or
 * create() stores the providers. Each get() asks every provider for a value and hands the four
 * values to newInstance(), which calls the builder's constructor with them in the same order.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.builder;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import com.garmevex.dictate.rules.helper.NetworkHelper;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class RecordingUploadInteractorBuilderImpl_Factory implements Factory<RecordingUploadInteractorBuilderImpl> {
  /**
   * The four providers stay fixed for the factory's lifetime and are read only inside get().
   */
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  private final Provider<NetworkHelper> networkHelperProvider;

  public RecordingUploadInteractorBuilderImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    this.networkHelperProvider = networkHelperProvider;
  }

  @Override
  public RecordingUploadInteractorBuilderImpl get() {
    // Returns a new builder on every call, so any reuse or scoping comes from whatever wraps this
    // factory. Providers are queried left to right, and their results are not checked for null.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get(), networkHelperProvider.get());
  }

  public static RecordingUploadInteractorBuilderImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider,
      Provider<NetworkHelper> networkHelperProvider) {
    return new RecordingUploadInteractorBuilderImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider, networkHelperProvider);
  }

  /**
   * Skips the providers, for callers that already hold the four dependencies.
   */
  public static RecordingUploadInteractorBuilderImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager,
      NetworkHelper networkHelper) {
    return new RecordingUploadInteractorBuilderImpl(interactorExecutor, mainThread, okHttpClientManager, networkHelper);
  }
}
