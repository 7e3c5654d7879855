/*
 * Creates FirebaseTokenInteractorImpl objects for Dagger, turning three stored providers into
 * constructor arguments each time an instance is requested.
 */
package com.garmevex.dictate.rules.domain.interactor.sync;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class FirebaseTokenInteractorImpl_Factory implements Factory<FirebaseTokenInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public FirebaseTokenInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Takes the providers without resolving them, so building the factory creates no dependencies.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public FirebaseTokenInteractorImpl get() {
    // Asks the runner, poster and client manager providers in that order and returns a new
    // interactor; repeated calls produce separate instances.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static FirebaseTokenInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Wraps the constructor; the three providers pass through in the same order.
    return new FirebaseTokenInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Argument order must stay runner, poster, client manager, to match the constructor.
   */
  public static FirebaseTokenInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // Skips the providers, so code holding resolved dependencies can build the interactor
    // directly.
    return new FirebaseTokenInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
