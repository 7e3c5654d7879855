/*
 * Supplies UpdateUserGroupInteractorImpl instances through Dagger's Factory contract. Its three
 * dependencies are resolved from providers when get() runs, not when the factory is built.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * The providers are final and set once, so the factory's behaviour is fixed after construction.
 */
public final class UpdateUserGroupInteractorImpl_Factory implements Factory<UpdateUserGroupInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public UpdateUserGroupInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public UpdateUserGroupInteractorImpl get() {
    // A fresh UpdateUserGroupInteractorImpl is built on each call; whether the three dependencies
    // are shared between calls depends on what the providers return.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static UpdateUserGroupInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Same as the public constructor: it takes the providers in the same order and stores them
    // unchanged.
    return new UpdateUserGroupInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static UpdateUserGroupInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // Bypasses the providers entirely, so code can pass ready-made dependencies directly.
    return new UpdateUserGroupInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
