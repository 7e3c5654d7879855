/*
 * Makes UpdateUserContactEmailInteractorImpl instances for Dagger's Factory interface. Three
 * providers, for an InteractorRunner, a TaskPoster and an OkHttpClientManager, are captured once
 * and never replaced. Each get resolves them in that order and hands the values to newInstance,
 * which wraps the plain constructor call; create is a static alias for the constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class UpdateUserContactEmailInteractorImpl_Factory implements Factory<UpdateUserContactEmailInteractorImpl> {
    /**
     * This provider and the two below are read only inside get.
     */
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public UpdateUserContactEmailInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public UpdateUserContactEmailInteractorImpl get() {
        // Each call constructs a new instance and stores nothing, so repeated calls never return
        // the same object from here.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static UpdateUserContactEmailInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new UpdateUserContactEmailInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Takes resolved values rather than providers, for use where the dependencies already exist.
     */
    public static UpdateUserContactEmailInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
        return new UpdateUserContactEmailInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}
