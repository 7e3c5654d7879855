/*
 * Turns a CreateTaskQueueInteractorImpl from implProvider into the CreateTaskQueueInteractor
 * interface by way of the module, and refuses a null result.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractorImpl;

/**
 * Provides CreateTaskQueueInteractor through RecorderModule.provideCreateTaskQueueInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class CreateTaskQueueInteractorFactory implements Factory<CreateTaskQueueInteractor> {

    private final RecorderModule module;
    private final Provider<CreateTaskQueueInteractorImpl> implProvider;

    public CreateTaskQueueInteractorFactory(RecorderModule module, Provider<CreateTaskQueueInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Static factory method with the same result as the constructor; both arguments are stored as
     * given.
     */
    public static CreateTaskQueueInteractorFactory create(RecorderModule module, Provider<CreateTaskQueueInteractorImpl> implProvider) {
        return new CreateTaskQueueInteractorFactory(module, implProvider);
    }

    /**
     * Usable without a factory instance; NullPointerException is thrown if the module method
     * returns null.
     */
    public static CreateTaskQueueInteractor provide(RecorderModule module, CreateTaskQueueInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideCreateTaskQueueInteractor(impl));
    }

    @Override
    public CreateTaskQueueInteractor get() {
        // Each call fetches from implProvider before the module method runs.
        return provide(module, implProvider.get());
    }
}
