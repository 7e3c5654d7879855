/*
 * Provides DocumentTypeInteractorImpl objects. The factory holds three providers, for a runner, a
 * poster and an HTTP client manager, and reads none of them until get() runs. get() passes one
 * value from each to newInstance, which invokes the constructor. No instance is cached, so every
 * get() yields a new interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class DocumentTypeInteractorImpl_Factory implements Factory<DocumentTypeInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Only stores references, so a null provider goes unnoticed until get() dereferences it.
   */
  public DocumentTypeInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public DocumentTypeInteractorImpl get() {
    // With Java's left-to-right argument evaluation, the OkHttpClientManager is requested last.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static DocumentTypeInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new DocumentTypeInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static DocumentTypeInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // A change to the constructor's parameter list means updating this call, get() and create()
    // together.
    return new DocumentTypeInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
