/*
 * Supplies Dagger with SendBackTaskInteractorImpl objects from three providers: an
 * InteractorRunner, a TaskPoster and an OkHttpClientManager. Making the factory resolves nothing;
 * get asks each provider for a value and passes the three values to newInstance, which calls the
 * interactor's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class SendBackTaskInteractorImpl_Factory
    implements Factory<SendBackTaskInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public SendBackTaskInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Only references are kept here, and none is checked, so a null provider throws a
    // NullPointerException once get runs.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public SendBackTaskInteractorImpl get() {
    // Java evaluates these provider calls left to right, and every call returns a separate
    // interactor instance.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static SendBackTaskInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new SendBackTaskInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  /**
   * Builds the interactor straight from ready dependencies, so a caller can skip the providers.
   */
  public static SendBackTaskInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new SendBackTaskInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
