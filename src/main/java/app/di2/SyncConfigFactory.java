/*
 * Dagger factory that produces a TaskPoster by handing a MainThreadPoster from its Provider to
 * ThreadingModule.provideMainThread. The module's result is rejected if null.
 */
package app.di2;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import taskexecutor.MainThreadPoster;
import taskexecutor.TaskPoster;

/**
 * A creational pattern used to create task poster instances.
 */
public final class SyncConfigFactory implements Factory<TaskPoster> {

    private final ThreadingModule module;
    /**
     * Held as a Provider, so a MainThreadPoster is requested on each get call rather than once at
     * construction.
     */
    private final Provider<MainThreadPoster> mainThreadPosterProvider;

    public SyncConfigFactory(final ThreadingModule module,
                             final Provider<MainThreadPoster> mainThreadPosterProvider) {
        this.module = module;
        this.mainThreadPosterProvider = mainThreadPosterProvider;
    }

    @Override
    public TaskPoster get() {
        return provide(module, mainThreadPosterProvider.get());
    }

    public static SyncConfigFactory create(final ThreadingModule module,
                                           final Provider<MainThreadPoster> mainThreadPosterProvider) {
        // Static entry point with the same effect as the constructor.
        return new SyncConfigFactory(module, mainThreadPosterProvider);
    }

    /**
     * Static so a TaskPoster can be built without a factory instance when a MainThreadPoster is
     * already in hand. A null from provideMainThread throws.
     */
    public static TaskPoster provide(final ThreadingModule module,
                                                final MainThreadPoster mainThreadPoster) {
        return Preconditions.checkNotNullFromProvides(module.provideMainThread(mainThreadPoster));
    }
}
