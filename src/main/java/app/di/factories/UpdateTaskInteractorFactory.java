/*
 * Turns UpdateTaskModule.provideUpdateTaskInteractor into a Dagger Factory. get() fetches an
 * UpdateTaskInteractorImpl from implProvider and passes it to provide, which invokes the module
 * and rejects a null result.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl;

/**
 * Provides UpdateTaskInteractor through UpdateTaskModule.provideUpdateTaskInteractor; get() caches
 * nothing, so each call asks implProvider again.
 */
public final class UpdateTaskInteractorFactory implements Factory<UpdateTaskInteractor> {

    private final UpdateTaskModule module;
    private final Provider<UpdateTaskInteractorImpl> implProvider;

    public UpdateTaskInteractorFactory(UpdateTaskModule module, Provider<UpdateTaskInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskInteractorFactory create(UpdateTaskModule module, Provider<UpdateTaskInteractorImpl> implProvider) {
        return new UpdateTaskInteractorFactory(module, implProvider);
    }

    /**
     * Static path for callers that already have a module and an impl.
     * Preconditions.checkNotNullFromProvides throws on a null return from the module.
     */
    public static UpdateTaskInteractor provide(UpdateTaskModule module, UpdateTaskInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideUpdateTaskInteractor(impl));
    }

    @Override
    public UpdateTaskInteractor get() {
        // Neither constructor argument is checked, so a null one fails only here.
        return provide(module, implProvider.get());
    }
}
