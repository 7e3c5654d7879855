/*
 * Supplies ToggleIncludeTaskAttachmentInteractorImpl instances through Dagger's Factory interface.
 * Three providers are captured once, through the public constructor or the static create method.
 * get() resolves them and hands the results to newInstance, which does the actual construction. No
 * instance is cached here, so each get() call builds a new interactor, and whether its
 * dependencies are shared depends only on what the providers return.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class ToggleIncludeTaskAttachmentInteractorImpl_Factory implements Factory<ToggleIncludeTaskAttachmentInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Stores providers, not resolved values, so no dependency is looked up until get() is called.
   */
  public ToggleIncludeTaskAttachmentInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  public static ToggleIncludeTaskAttachmentInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new ToggleIncludeTaskAttachmentInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Static and independent of the providers, so it can construct the interactor from objects that
   * are already resolved.
   */
  public static ToggleIncludeTaskAttachmentInteractorImpl newInstance(
      InteractorRunner interactorExecutor, TaskPoster mainThread,
      OkHttpClientManager okHttpClientManager) {
    return new ToggleIncludeTaskAttachmentInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  @Override
  public ToggleIncludeTaskAttachmentInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
