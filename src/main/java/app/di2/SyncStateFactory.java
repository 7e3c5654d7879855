/*
 * Dagger factory that produces an InteractorRunner by passing a ThreadExecutor from its Provider
 * to ThreadingModule.provideExecutor, then checking that the result is not null.
 */
package app.di2;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import taskexecutor.InteractorRunner;
import taskexecutor.ThreadExecutor;

/**
 * A creational pattern used to create interactor runner instances.
 */
public final class SyncStateFactory implements Factory<InteractorRunner> {

    private final ThreadingModule module;
    /**
     * Held as a Provider, so a ThreadExecutor is requested on each get call rather than captured
     * when the factory is built.
     */
    private final Provider<ThreadExecutor> threadExecutorProvider;

    public SyncStateFactory(final ThreadingModule module,
                            final Provider<ThreadExecutor> threadExecutorProvider) {
        this.module = module;
        this.threadExecutorProvider = threadExecutorProvider;
    }

    @Override
    public InteractorRunner get() {
        return provide(module, threadExecutorProvider.get());
    }

    public static SyncStateFactory create(final ThreadingModule module,
                                          final Provider<ThreadExecutor> threadExecutorProvider) {
        // Static entry point with the same effect as the constructor.
        return new SyncStateFactory(module, threadExecutorProvider);
    }

    /**
     * Static so an InteractorRunner can be built without a factory instance when a ThreadExecutor
     * is already available. A null from provideExecutor throws.
     */
    public static InteractorRunner provide(final ThreadingModule module,
                                                      final ThreadExecutor threadExecutor) {
        return Preconditions.checkNotNullFromProvides(module.provideExecutor(threadExecutor));
    }
}
