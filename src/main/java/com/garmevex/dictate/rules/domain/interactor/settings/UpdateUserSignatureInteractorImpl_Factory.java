/*
 * Creates UpdateUserSignatureInteractorImpl instances on demand for Dagger. Providers for the
 * InteractorRunner, TaskPoster and OkHttpClientManager are captured once and queried anew on every
 * get().
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class UpdateUserSignatureInteractorImpl_Factory implements Factory<UpdateUserSignatureInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserSignatureInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // The constructor and create() are interchangeable; both only record the providers and do no
    // lookup yet.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public UpdateUserSignatureInteractorImpl get() {
    // Each call asks every provider once, left to right, then constructs a new interactor, so two
    // calls give two distinct objects.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserSignatureInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserSignatureInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateUserSignatureInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // Static entry point for building the interactor from dependencies already in hand, skipping
    // the providers.
    return new UpdateUserSignatureInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
