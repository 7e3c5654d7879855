/*
 * Dagger factory that supplies the OkHttpClientManager held by NetworkModule. get and the static
 * provide both ask the module on every call.
 */
package app.di2;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates an {@link OkHttpClientManager} implementation.
 */
public final class OkHttpClientManagerFactory
        implements Factory<OkHttpClientManager> {

    private final NetworkModule module;

    public OkHttpClientManagerFactory(final NetworkModule module) {
        this.module = module;
    }

    public static OkHttpClientManagerFactory create(final NetworkModule module) {
        // Static entry point with the same effect as the constructor.
        return new OkHttpClientManagerFactory(module);
    }

    public static OkHttpClientManager provide(final NetworkModule module) {
        // checkNotNullFromProvides turns a null client from the module into an exception instead
        // of an injected null.
        return Preconditions.checkNotNullFromProvides(module.getClient());
    }

    @Override
    public OkHttpClientManager get() {
        return provide(module);
    }
}
