/*
 * Dagger factory for UpdateTaskPriorityInteractor that routes an UpdateTaskPriorityInteractorImpl
 * from implProvider through ApiModule.bindUpdateTaskPriorityInteractor on each get().
 * UpdateTaskPriorityInteractorFactory provides the same interface through DraftModule's method of
 * the same name. A change to one binding therefore does not carry over to the other.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractorImpl;

public final class UpdateTaskPriorityFactory implements Factory<UpdateTaskPriorityInteractor> {

    private final ApiModule module;
    private final Provider<UpdateTaskPriorityInteractorImpl> implProvider;

    public UpdateTaskPriorityFactory(ApiModule module, Provider<UpdateTaskPriorityInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateTaskPriorityFactory create(ApiModule module, Provider<UpdateTaskPriorityInteractorImpl> implProvider) {
        return new UpdateTaskPriorityFactory(module, implProvider);
    }

    public static UpdateTaskPriorityInteractor provide(ApiModule module, UpdateTaskPriorityInteractorImpl impl) {
        // checkNotNullFromProvides throws if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.bindUpdateTaskPriorityInteractor(impl));
    }

    @Override
    public UpdateTaskPriorityInteractor get() {
        return provide(module, implProvider.get());
    }
}
