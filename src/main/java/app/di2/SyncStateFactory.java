package app.di2;

import ab.a_2;
import p9.b_2;
import p9.c_2;
import taskexecutor.InteractorRunner;
import taskexecutor.ThreadExecutor;

/**
 * A creational pattern used to create interactor runner instances.
 */
public final class SyncStateFactory implements b_2<InteractorRunner> {

    private final ThreadingModule module;
    private final a_2<ThreadExecutor> threadExecutorProvider;

    public SyncStateFactory(final ThreadingModule module,
                            final a_2<ThreadExecutor> threadExecutorProvider) {
        this.module = module;
        this.threadExecutorProvider = threadExecutorProvider;
    }

    /**
     * Resolves the thread executor from its provider on every call, then hands it to the module.
     */
    @Override
    public InteractorRunner get() {
        return provide(module, threadExecutorProvider.get());
    }

    public static SyncStateFactory create(final ThreadingModule module,
                                          final a_2<ThreadExecutor> threadExecutorProvider) {
        return new SyncStateFactory(module, threadExecutorProvider);
    }

    /**
     * Static form of get(), usable when a ThreadExecutor is already at hand instead of a provider.
     */
    public static InteractorRunner provide(final ThreadingModule module,
                                                      final ThreadExecutor threadExecutor) {
        return c_2.d(module.provideExecutor(threadExecutor));
    }
}
