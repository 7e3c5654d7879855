/*
 * Dagger factory that yields AppModule's main executor, asking the module again on every get call.
 */
package app.di2;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory used to create a executor instance.
 */
public final class ExecutorFactory implements Factory<Executor> {

    private final AppModule appModule;

    public ExecutorFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public Executor get() {
        return provide(appModule);
    }

    public static Executor provide(final AppModule appModule) {
        // A null from getMainExecutor fails here with an exception instead of reaching the
        // injected code.
        return Preconditions.checkNotNullFromProvides(appModule.getMainExecutor());
    }
}
