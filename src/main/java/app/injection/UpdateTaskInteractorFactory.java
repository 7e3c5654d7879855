/*
 * Dagger factory that exposes UpdateTaskInteractor. Each get() passes an UpdateTaskInteractorImpl
 * from implProvider through ApiModule.bindUpdateTaskInteractor, and no instance is kept between
 * calls.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractorImpl;

public final class UpdateTaskInteractorFactory implements Factory<UpdateTaskInteractor> {

    private final ApiModule module;
    private final Provider<UpdateTaskInteractorImpl> implProvider;

    public UpdateTaskInteractorFactory(ApiModule module, Provider<UpdateTaskInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Static equivalent of the constructor; it only stores its arguments.
     */
    public static UpdateTaskInteractorFactory create(ApiModule module, Provider<UpdateTaskInteractorImpl> implProvider) {
        return new UpdateTaskInteractorFactory(module, implProvider);
    }

    public static UpdateTaskInteractor provide(ApiModule module, UpdateTaskInteractorImpl impl) {
        // checkNotNullFromProvides turns a null result from the module method into an exception.
        return Preconditions.checkNotNullFromProvides(module.bindUpdateTaskInteractor(impl));
    }

    @Override
    public UpdateTaskInteractor get() {
        return provide(module, implProvider.get());
    }
}
