/*
 * Yields SkipSignatureInteractorImpl objects through Dagger's Factory interface. The factory owns
 * three providers, for the runner, the task poster and the OkHttpClientManager, which are set once
 * by the constructor or by create. get resolves each provider and forwards the values to
 * newInstance, where the SkipSignatureInteractorImpl constructor is called.
 */
package com.garmevex.dictate.rules.domain.interactor.ftl;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import taskexecutor.InteractorRunner;

import taskexecutor.TaskPoster;

import dagger.internal.Factory;

public final class SkipSignatureInteractorImpl_Factory implements Factory<SkipSignatureInteractorImpl> {
    /**
     * Final, so the three providers stay the ones given to the constructor.
     */
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public SkipSignatureInteractorImpl_Factory(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public SkipSignatureInteractorImpl get() {
        // Builds a new object per call; results are never cached, and any sharing of dependencies
        // comes from the providers.
        return newInstance(this.interactorExecutorProvider.get(), this.mainThreadProvider.get(), this.okHttpClientManagerProvider.get());
    }

    public static SkipSignatureInteractorImpl_Factory create(Provider<InteractorRunner> interactorExecutorProvider, Provider<TaskPoster> mainThreadProvider, Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new SkipSignatureInteractorImpl_Factory(interactorExecutorProvider, mainThreadProvider, okHttpClientManagerProvider);
    }

    /**
     * Parameters follow the constructor's order exactly, so reordering either side would pass the
     * wrong dependency.
     */
    public static SkipSignatureInteractorImpl newInstance(InteractorRunner interactorExecutor, TaskPoster mainThread, OkHttpClientManager okHttpClientManager) {
        return new SkipSignatureInteractorImpl(interactorExecutor, mainThread, okHttpClientManager);
    }
}
