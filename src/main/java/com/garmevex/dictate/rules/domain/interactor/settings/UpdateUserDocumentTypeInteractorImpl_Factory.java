/*
 * Builds UpdateUserDocumentTypeInteractorImpl objects for Dagger. It pulls an InteractorRunner, a
 * TaskPoster and an OkHttpClientManager from three providers and passes them to the interactor's
 * constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Holds no state except its three providers, so one factory can serve many requests, and each
 * get() call yields a new interactor.
 */
public final class UpdateUserDocumentTypeInteractorImpl_Factory implements Factory<UpdateUserDocumentTypeInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserDocumentTypeInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // The providers are stored without checks, so a null one fails only when get() later calls it.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public UpdateUserDocumentTypeInteractorImpl get() {
    // Java evaluates these arguments left to right, so the runner provider is asked first, then
    // the poster, then the client manager.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserDocumentTypeInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new UpdateUserDocumentTypeInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateUserDocumentTypeInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new UpdateUserDocumentTypeInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
