package com.garmevex.dictate.rules.domain.interactor.sync;

import javax.inject.Provider;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Only two providers here: FirebaseTokenInteractorImpl takes no OkHttpClientManager, unlike the
 * other interactors.
 */
public final class FirebaseTokenInteractorImpl_Factory implements Factory<FirebaseTokenInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  public FirebaseTokenInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public FirebaseTokenInteractorImpl get() {
    // A new instance per call, built from a fresh runner and poster lookup.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get());
  }

  public static FirebaseTokenInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider) {
    return new FirebaseTokenInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider);
  }

  /**
   * Argument order must stay runner, then poster, to match the constructor.
   */
  public static FirebaseTokenInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread) {
    return new FirebaseTokenInteractorImpl(interactorExecutor, mainThread);
  }
}
