/*
 * Supplies SubjectInteractorImpl objects by resolving an InteractorRunner, a TaskPoster and an
 * OkHttpClientManager from providers and handing them to the interactor's constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.subject;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

public final class SubjectInteractorImpl_Factory implements Factory<SubjectInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public SubjectInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Providers are kept as given, including null; a null provider fails only when get() calls it.
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public SubjectInteractorImpl get() {
    // Nothing is cached: every call yields a new SubjectInteractorImpl built from whatever the
    // providers return at that moment.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static SubjectInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Static alternative to the constructor, with identical argument order.
    return new SubjectInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static SubjectInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // get() builds through this method, so a change to SubjectInteractorImpl's constructor
    // arguments has to be mirrored here and in the three provider fields.
    return new SubjectInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
