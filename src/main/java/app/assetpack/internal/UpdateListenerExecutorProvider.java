/*
 * Supplies a new single-thread executor whose thread comes from UpdateListenerThreadFactory,
 * registering it with ExecutorRegistry before returning it; each get call creates a separate
 * executor.
 */
package app.assetpack.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import support.ExecutorRegistry;
import support.ValueSupplier;

public final class UpdateListenerExecutorProvider implements ValueSupplier {
    @Override // support.ValueSupplier
    public final Object get() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(UpdateListenerThreadFactory.INSTANCE);
        ExecutorRegistry.register(newSingleThreadExecutor);
        return newSingleThreadExecutor;
    }
}
