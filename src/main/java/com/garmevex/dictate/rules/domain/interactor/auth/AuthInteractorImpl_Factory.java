/*
 * Builds AuthInteractorImpl objects for Dagger's Factory interface from three providers: a runner,
 * a task poster and an OkHttpClientManager. The static create method or the constructor stores the
 * providers. Each get call then pulls one value from every provider and passes them to
 * newInstance, which calls the AuthInteractorImpl constructor directly.
 */
package com.garmevex.dictate.rules.domain.interactor.auth;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class AuthInteractorImpl_Factory implements Factory<AuthInteractorImpl> {
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public AuthInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public AuthInteractorImpl get() {
        // Every call asks all three providers again and builds a new object, so this factory
        // caches nothing; whether the dependencies are shared depends on the providers.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static AuthInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new AuthInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Usable without providers when the three dependencies are already at hand.
     */
    public static AuthInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
        return new AuthInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}
