/*
 * Supplies NotifyAudioUploadInteractorImpl objects through Dagger's Factory interface. get() pulls
 * a runner, a poster and a client manager from the three stored providers and passes them to
 * newInstance, which constructs the interactor. The providers are the only state and are set once.
 * No built interactor is kept, so each get() yields a new one.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class NotifyAudioUploadInteractorImpl_Factory implements Factory<NotifyAudioUploadInteractorImpl> {
  private final Provider<InteractorRunner> interactorExecutorProvider;

  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

  /**
   * Stores the providers without checks, so a null one fails only when get() dereferences it.
   */
  public NotifyAudioUploadInteractorImpl_Factory(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    this.interactorExecutorProvider = interactorExecutorProvider;
    this.mainThreadProvider = mainThreadProvider;
    this.okHttpClientManagerProvider = okHttpClientManagerProvider;
  }

  /**
   * Equivalent to calling the constructor directly.
   */
  public static NotifyAudioUploadInteractorImpl_Factory create(
      Provider<InteractorRunner> interactorExecutorProvider,
      Provider<TaskPoster> mainThreadProvider,
      Provider<OkHttpClientManager> okHttpClientManagerProvider) {
    return new NotifyAudioUploadInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
  }

  public static NotifyAudioUploadInteractorImpl newInstance(InteractorRunner interactorExecutor,
      TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
    return new NotifyAudioUploadInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
  }

  /**
   * Resolves all three providers again on every call, left to right.
   */
  @Override
  public NotifyAudioUploadInteractorImpl get() {
    return newInstance(interactorExecutorProvider.get(), mainThreadProvider.get(), okHttpClientManagerProvider.get());
  }
}
