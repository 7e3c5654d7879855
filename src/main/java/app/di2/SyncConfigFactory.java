package app.di2;

import ab.a_2;
import p9.b_2;
import p9.c_2;
import taskexecutor.MainThreadPoster;
import taskexecutor.TaskPoster;

/**
 * A creational pattern used to create task poster instances.
 */
public final class SyncConfigFactory implements b_2<TaskPoster> {

    private final ThreadingModule module;
    private final a_2<MainThreadPoster> mainThreadPosterProvider;

    public SyncConfigFactory(final ThreadingModule module,
                             final a_2<MainThreadPoster> mainThreadPosterProvider) {
        this.module = module;
        this.mainThreadPosterProvider = mainThreadPosterProvider;
    }

    /**
     * Resolves the main-thread poster from its provider on every call, then hands it to the
     * module.
     */
    @Override
    public TaskPoster get() {
        return provide(module, mainThreadPosterProvider.get());
    }

    public static SyncConfigFactory create(final ThreadingModule module,
                                           final a_2<MainThreadPoster> mainThreadPosterProvider) {
        return new SyncConfigFactory(module, mainThreadPosterProvider);
    }

    /**
     * Static form of get(), usable when a MainThreadPoster is already at hand instead of a
     * provider.
     */
    public static TaskPoster provide(final ThreadingModule module,
                                                final MainThreadPoster mainThreadPoster) {
        return c_2.d(module.provideMainThread(mainThreadPoster));
    }
}
