/*
 * Produces the TaskDetailNavigator binding: a TaskDocumentNavigator from implProvider goes into
 * TaskDetailModule.provideTaskDetailRouter, and the result is null-checked. get() is the only path
 * that touches the provider; provide() works on an impl given directly.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import app.navigation.TaskDetailNavigator;
import app.navigation.TaskDocumentNavigator;

/**
 * Provides TaskDetailNavigator through TaskDetailModule.provideTaskDetailRouter; get() caches nothing, so each call asks implProvider again.
 */
public final class StorageFactory implements Factory<TaskDetailNavigator> {

    private final TaskDetailModule module;
    /**
     * Yields TaskDocumentNavigator instances, the argument type provideTaskDetailRouter takes.
     */
    private final Provider<TaskDocumentNavigator> implProvider;

    /**
     * Arguments are kept as given; a null is caught only once get() uses it.
     */
    public StorageFactory(TaskDetailModule module, Provider<TaskDocumentNavigator> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static StorageFactory create(TaskDetailModule module, Provider<TaskDocumentNavigator> implProvider) {
        return new StorageFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException if the module hands back null.
     */
    public static TaskDetailNavigator provide(TaskDetailModule module, TaskDocumentNavigator impl) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskDetailRouter(impl));
    }

    @Override
    public TaskDetailNavigator get() {
        // Each call fetches a navigator, then routes it through the module.
        return provide(module, implProvider.get());
    }
}
