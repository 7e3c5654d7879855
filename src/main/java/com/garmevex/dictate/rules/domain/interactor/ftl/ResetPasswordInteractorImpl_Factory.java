/*
 * Produces ResetPasswordInteractorImpl objects through Dagger's Factory interface. Providers for
 * an InteractorRunner, a TaskPoster and an OkHttpClientManager are kept in final fields. get
 * resolves them and passes the results to newInstance, which invokes the constructor. create gives
 * a static way to build the factory itself.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class ResetPasswordInteractorImpl_Factory implements Factory<ResetPasswordInteractorImpl> {
    /**
     * Final fields fix the providers at construction; none is replaced afterwards.
     */
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public ResetPasswordInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public ResetPasswordInteractorImpl get() {
        // The providers are resolved left to right. An exception from any of them ends the call
        // before construction, and no object is kept between calls.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static ResetPasswordInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new ResetPasswordInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Also callable directly with ready objects when no providers are involved.
     */
    public static ResetPasswordInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
        return new ResetPasswordInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}
