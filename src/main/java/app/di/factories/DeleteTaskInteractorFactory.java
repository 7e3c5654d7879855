/*
 * Builds DeleteTaskInteractor from a DeleteTaskInteractorImpl. get() resolves the impl,
 * DeleteTaskModule turns it into the interface value, and Preconditions rejects a null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractorImpl;

/**
 * Provides DeleteTaskInteractor through DeleteTaskModule.provideDeleteTaskInteractor; get() caches
 * nothing, so each call asks implProvider again.
 */
public final class DeleteTaskInteractorFactory implements Factory<DeleteTaskInteractor> {

    private final DeleteTaskModule module;
    /**
     * Not called until get(), so constructing the factory resolves nothing.
     */
    private final Provider<DeleteTaskInteractorImpl> implProvider;

    public DeleteTaskInteractorFactory(DeleteTaskModule module, Provider<DeleteTaskInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DeleteTaskInteractorFactory create(DeleteTaskModule module, Provider<DeleteTaskInteractorImpl> implProvider) {
        // Wraps the constructor, keeping the arguments as given.
        return new DeleteTaskInteractorFactory(module, implProvider);
    }

    public static DeleteTaskInteractor provide(DeleteTaskModule module, DeleteTaskInteractorImpl impl) {
        // Static, so the impl can be supplied directly without a Provider; a null module result
        // throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideDeleteTaskInteractor(impl));
    }

    @Override
    public DeleteTaskInteractor get() {
        return provide(module, implProvider.get());
    }
}
