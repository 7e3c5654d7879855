/*
 * Supplies GroupInteractorImpl instances. get() draws an InteractorRunner, a TaskPoster and an
 * OkHttpClientManager from the providers stored at construction. It passes them, in that order, to
 * newInstance, which calls the constructor, and nothing is retained between calls.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class GroupInteractorImpl_Factory implements Factory<GroupInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  /**
   * Final, like the other two providers, so the set of dependencies cannot change after
   * construction.
   */
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public GroupInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public GroupInteractorImpl get() {
    // Two calls return two different GroupInteractorImpl objects. Whether they share a client
    // manager depends on what its provider returns.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static GroupInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new GroupInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static GroupInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // Direct construction path that needs no provider at all.
    return new GroupInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
