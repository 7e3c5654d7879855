/*
 * Builds RegisterSecurityPinInteractorImpl objects from an InteractorRunner, a TaskPoster and an
 * OkHttpClientManager. The constructor keeps three providers, and get() pulls one value from each,
 * left to right. It forwards them to newInstance, which calls the interactor constructor, so a
 * fresh interactor comes back on every call.
 */
package com.garmevex.dictate.rules.domain.interactor.settings;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class RegisterSecurityPinInteractorImpl_Factory implements Factory<RegisterSecurityPinInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  /**
   * The only dependency beyond the runner and poster; it reaches the interactor unchanged.
   */
  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  public RegisterSecurityPinInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  @Override
  public RegisterSecurityPinInteractorImpl get() {
    // Values are fetched at call time, so a provider that returns new objects gives each
    // interactor its own.
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }

  public static RegisterSecurityPinInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    // Static form of the constructor.
    return new RegisterSecurityPinInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static RegisterSecurityPinInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    // This argument list must stay in step with the constructor.
    return new RegisterSecurityPinInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }
}
