package app.di2;

import java.util.concurrent.Executor;

import p9.b_2;
import p9.c_2;

/**
 * A factory used to create a executor instance.
 */
public final class ExecutorFactory implements b_2<Executor> {

    /**
     * Static, so the main executor can be obtained from a module without a factory instance.
     */
    public static Executor provide(final AppModule appModule) {
        return c_2.d(appModule.getMainExecutor());
    }
}
