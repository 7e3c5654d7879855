/*
 * Binds AddTaskNotesInteractor for Dagger. get() pulls an AddTaskNotesInteractorImpl from
 * implProvider and hands it to the module's provide method, then null-checks the result.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractorImpl;

/**
 * Provides AddTaskNotesInteractor through TaskNotesModule.provideAddTaskNotesInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class AddTaskNotesInteractorFactory implements Factory<AddTaskNotesInteractor> {

    private final TaskNotesModule module;
    /**
     * Source of the concrete implementation; whether its instances are shared is up to this
     * provider.
     */
    private final Provider<AddTaskNotesInteractorImpl> implProvider;

    public AddTaskNotesInteractorFactory(TaskNotesModule module, Provider<AddTaskNotesInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static AddTaskNotesInteractorFactory create(TaskNotesModule module, Provider<AddTaskNotesInteractorImpl> implProvider) {
        return new AddTaskNotesInteractorFactory(module, implProvider);
    }

    /**
     * Static, so it needs no factory instance; a null from the module method throws
     * NullPointerException instead of reaching the injection site.
     */
    public static AddTaskNotesInteractor provide(TaskNotesModule module, AddTaskNotesInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideAddTaskNotesInteractor(impl));
    }

    @Override
    public AddTaskNotesInteractor get() {
        return provide(module, implProvider.get());
    }
}
