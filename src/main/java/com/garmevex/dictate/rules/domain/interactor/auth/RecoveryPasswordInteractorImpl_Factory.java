/*
 * Creates RecoveryPasswordInteractorImpl objects on demand via Dagger's Factory interface. create
 * or the constructor captures providers for the runner, the task poster and the
 * OkHttpClientManager. get turns those providers into concrete values. newInstance takes the
 * values and calls the constructor, so callers holding the three objects can skip the providers.
 */
package com.garmevex.dictate.rules.domain.interactor.auth;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class RecoveryPasswordInteractorImpl_Factory implements Factory<RecoveryPasswordInteractorImpl> {
    /**
     * Queried once per get call; the factory never reads it anywhere else.
     */
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public RecoveryPasswordInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public RecoveryPasswordInteractorImpl get() {
        // A fresh RecoveryPasswordInteractorImpl comes back each time, while the three arguments
        // are whatever the providers return on that call.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static RecoveryPasswordInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new RecoveryPasswordInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Argument order must match the RecoveryPasswordInteractorImpl constructor: runner, task
     * poster, then OkHttpClientManager.
     */
    public static RecoveryPasswordInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
        return new RecoveryPasswordInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}
