/*
 * Supplies MfaInteractorImpl instances through Dagger's Factory interface. The three providers are
 * stored by the constructor or by the static create shortcut. Each get call resolves them in
 * argument order (runner, task poster, OkHttpClientManager) and passes the results to newInstance,
 * which runs the MfaInteractorImpl constructor.
 */
package com.garmevex.dictate.rules.domain.interactor.auth;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class MfaInteractorImpl_Factory implements Factory<MfaInteractorImpl> {
    /**
     * The three provider fields are final and set once, so a factory's inputs cannot change after
     * it is built.
     */
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public MfaInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public MfaInteractorImpl get() {
        // A provider that throws makes get throw before any MfaInteractorImpl is constructed.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static MfaInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new MfaInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    public static MfaInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
        return new MfaInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}
