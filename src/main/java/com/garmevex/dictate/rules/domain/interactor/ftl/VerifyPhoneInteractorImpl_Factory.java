/*
 * Hands out VerifyPhoneInteractorImpl objects by way of Dagger's Factory interface. Providers for
 * the runner, the task poster and the OkHttpClientManager enter through the constructor or the
 * static create method. get asks each provider for a value and passes the three results to
 * newInstance, which calls the VerifyPhoneInteractorImpl constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class VerifyPhoneInteractorImpl_Factory implements Factory<VerifyPhoneInteractorImpl> {
    /**
     * Final provider fields keep the factory's inputs fixed once it has been built.
     */
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public VerifyPhoneInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public VerifyPhoneInteractorImpl get() {
        // Resolves all three providers on every call and returns a new object, so the factory
        // holds no state besides the providers.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static VerifyPhoneInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new VerifyPhoneInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Mirrors the constructor's parameter order, so callers that already hold the dependencies can
     * build an instance without providers.
     */
    public static VerifyPhoneInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
        return new VerifyPhoneInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}
