/*
 * Produces ListUserManualInteractorImpl objects for dependency injection. The three stored
 * providers are resolved inside get(), and their values go by position into the constructor via
 * newInstance. Because nothing is cached here, each request builds a separate interactor.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class ListUserManualInteractorImpl_Factory implements Factory<ListUserManualInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Only assigns fields and does not call the providers, so constructing this factory never builds
   * any dependency.
   */
  public ListUserManualInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public ListUserManualInteractorImpl get() {
    // If any provider throws, the exception propagates from get() and no interactor is created.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static ListUserManualInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new ListUserManualInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static ListUserManualInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // The parameter order, runner, poster, client manager, mirrors the constructor's.
    return new ListUserManualInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
