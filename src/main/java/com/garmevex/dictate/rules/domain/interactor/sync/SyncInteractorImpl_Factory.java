/*
 * Produces SyncInteractorImpl objects for Dagger by resolving an InteractorRunner, a TaskPoster
 * and an OkHttpClientManager from providers and passing them to the constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.sync;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Keeps only the three providers, so the factory itself never holds a created interactor.
 */
public final class SyncInteractorImpl_Factory implements Factory<SyncInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public SyncInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Stores each provider untouched; construction does no lookup.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public SyncInteractorImpl get() {
    // Calls each provider once, runner first, and builds a new SyncInteractorImpl; a failing
    // provider aborts the build before construction.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static SyncInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Static form of the constructor.
    return new SyncInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static SyncInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // Direct build path used by get(); its parameter order must match SyncInteractorImpl's
    // constructor.
    return new SyncInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
