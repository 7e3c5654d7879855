package app.di2;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

import p9.b_2;
import p9.c_2;

/**
 * A factory that creates an {@link OkHttpClientManager} implementation.
 */
public final class OkHttpClientManagerFactory
        implements b_2<OkHttpClientManager> {

    private final NetworkModule module;

    public OkHttpClientManagerFactory(final NetworkModule module) {
        this.module = module;
    }

    public static OkHttpClientManagerFactory create(final NetworkModule module) {
        return new OkHttpClientManagerFactory(module);
    }

    /**
     * Static form of get(); the client comes from the module and takes no other dependencies.
     */
    public static OkHttpClientManager provide(final NetworkModule module) {
        return c_2.d(module.getClient());
    }

    @Override
    public OkHttpClientManager get() {
        return provide(module);
    }
}
