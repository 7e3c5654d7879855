/*
 * Provides DeleteTaskQueueInteractor for Dagger. get() obtains a DeleteTaskQueueInteractorImpl,
 * passes it to RecorderModule and returns the module's answer after a null check.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl;

/**
 * Provides DeleteTaskQueueInteractor through RecorderModule.provideDeleteTaskQueueInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class DeleteTaskQueueInteractorFactory implements Factory<DeleteTaskQueueInteractor> {

    private final RecorderModule module;
    /**
     * Resolved lazily in get(), not when the factory is built.
     */
    private final Provider<DeleteTaskQueueInteractorImpl> implProvider;

    public DeleteTaskQueueInteractorFactory(RecorderModule module, Provider<DeleteTaskQueueInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DeleteTaskQueueInteractorFactory create(RecorderModule module, Provider<DeleteTaskQueueInteractorImpl> implProvider) {
        // Static entry that just calls the constructor.
        return new DeleteTaskQueueInteractorFactory(module, implProvider);
    }

    public static DeleteTaskQueueInteractor provide(RecorderModule module, DeleteTaskQueueInteractorImpl impl) {
        // Callable without a factory; a null from the module raises NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideDeleteTaskQueueInteractor(impl));
    }

    @Override
    public DeleteTaskQueueInteractor get() {
        // Makes one impl lookup and one module call per invocation.
        return provide(module, implProvider.get());
    }
}
