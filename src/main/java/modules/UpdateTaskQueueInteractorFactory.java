/*
 * Supplies an UpdateTaskQueueInteractor. Each get() takes an UpdateTaskQueueInteractorImpl from
 * implProvider and passes it through RecorderUploadModule.bindUpdateTaskQueueInteractor, which
 * returns it unchanged as the interface.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractorImpl;

public final class UpdateTaskQueueInteractorFactory implements Factory<UpdateTaskQueueInteractor> {

    private final RecorderUploadModule module;
    private final Provider<UpdateTaskQueueInteractorImpl> implProvider;

    public UpdateTaskQueueInteractorFactory(RecorderUploadModule module, Provider<UpdateTaskQueueInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Same as calling the constructor; nothing is created or checked until get().
     */
    public static UpdateTaskQueueInteractorFactory create(RecorderUploadModule module, Provider<UpdateTaskQueueInteractorImpl> implProvider) {
        return new UpdateTaskQueueInteractorFactory(module, implProvider);
    }

    public static UpdateTaskQueueInteractor provide(RecorderUploadModule module, UpdateTaskQueueInteractorImpl impl) {
        // Throws a NullPointerException instead of returning null when the module method gives
        // null.
        return Preconditions.checkNotNullFromProvides(module.bindUpdateTaskQueueInteractor(impl));
    }

    @Override
    public UpdateTaskQueueInteractor get() {
        // This factory keeps nothing, so whether callers share one interactor depends on
        // implProvider.
        return provide(module, implProvider.get());
    }
}
