/*
 * Supplies NetworkHelper from a RecorderUploadModule. Each get() resolves a Context from the
 * stored provider and passes it to provide, which asks the module for the helper. Nothing is
 * cached here.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.helper.NetworkHelper;
import android.content.Context;

public final class NetworkHelperFactory implements Factory<NetworkHelper> {

    private final RecorderUploadModule module;
    private final Provider<Context> contextProvider;

    public NetworkHelperFactory(RecorderUploadModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static NetworkHelperFactory create(RecorderUploadModule module, Provider<Context> contextProvider) {
        return new NetworkHelperFactory(module, contextProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException if provideNetworkHelper returns null.
     */
    public static NetworkHelper provide(RecorderUploadModule module, Context context) {
        return Preconditions.checkNotNullFromProvides(module.provideNetworkHelper(context));
    }

    @Override
    public NetworkHelper get() {
        return provide(module, contextProvider.get());
    }
}
