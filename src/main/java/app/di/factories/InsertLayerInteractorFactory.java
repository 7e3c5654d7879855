/*
 * Builds InsertLayerInteractor values from an InsertLayerInteractorImpl. get() resolves the impl,
 * RecorderModule converts it, and a null result is rejected.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractorImpl;

/**
 * Provides InsertLayerInteractor through RecorderModule.provideInsertLayerInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class InsertLayerInteractorFactory implements Factory<InsertLayerInteractor> {

    /**
     * Held for the factory's lifetime and reused on every call.
     */
    private final RecorderModule module;
    private final Provider<InsertLayerInteractorImpl> implProvider;

    public InsertLayerInteractorFactory(RecorderModule module, Provider<InsertLayerInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static InsertLayerInteractorFactory create(RecorderModule module, Provider<InsertLayerInteractorImpl> implProvider) {
        // Same as calling the constructor with these two arguments.
        return new InsertLayerInteractorFactory(module, implProvider);
    }

    public static InsertLayerInteractor provide(RecorderModule module, InsertLayerInteractorImpl impl) {
        // checkNotNullFromProvides throws NullPointerException when provideInsertLayerInteractor
        // returns null.
        return Preconditions.checkNotNullFromProvides(module.provideInsertLayerInteractor(impl));
    }

    @Override
    public InsertLayerInteractor get() {
        // Makes one provider lookup, then one module call.
        return provide(module, implProvider.get());
    }
}
