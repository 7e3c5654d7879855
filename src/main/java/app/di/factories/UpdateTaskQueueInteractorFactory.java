/*
 * Adapts RecorderModule.provideUpdateTaskQueueInteractor into a Dagger Factory. get() obtains an
 * UpdateTaskQueueInteractorImpl from implProvider and runs it through provide, where the module
 * call and the null check happen.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractorImpl;

/**
 * Provides UpdateTaskQueueInteractor through RecorderModule.provideUpdateTaskQueueInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class UpdateTaskQueueInteractorFactory implements Factory<UpdateTaskQueueInteractor> {

    private final RecorderModule module;
    private final Provider<UpdateTaskQueueInteractorImpl> implProvider;

    public UpdateTaskQueueInteractorFactory(RecorderModule module, Provider<UpdateTaskQueueInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskQueueInteractorFactory create(RecorderModule module, Provider<UpdateTaskQueueInteractorImpl> implProvider) {
        return new UpdateTaskQueueInteractorFactory(module, implProvider);
    }

    /**
     * Callers holding a module and an impl can call this directly.
     * Preconditions.checkNotNullFromProvides turns a null module result into an immediate failure.
     */
    public static UpdateTaskQueueInteractor provide(RecorderModule module, UpdateTaskQueueInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideUpdateTaskQueueInteractor(impl));
    }

    @Override
    public UpdateTaskQueueInteractor get() {
        // Nulls passed to the constructor are kept unchecked and fail here.
        return provide(module, implProvider.get());
    }
}
