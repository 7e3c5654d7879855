/*
 * Supplies FinishLayerInteractor by taking a FinishLayerInteractorImpl from implProvider and
 * routing it through RecorderModule. get() hands out the interface value the module returns.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractorImpl;

/**
 * Provides FinishLayerInteractor through RecorderModule.provideFinishLayerInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class FinishLayerInteractorFactory implements Factory<FinishLayerInteractor> {

    private final RecorderModule module;
    /**
     * Queried only inside get(); building the factory does not touch it.
     */
    private final Provider<FinishLayerInteractorImpl> implProvider;

    public FinishLayerInteractorFactory(RecorderModule module, Provider<FinishLayerInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static FinishLayerInteractorFactory create(RecorderModule module, Provider<FinishLayerInteractorImpl> implProvider) {
        return new FinishLayerInteractorFactory(module, implProvider);
    }

    public static FinishLayerInteractor provide(RecorderModule module, FinishLayerInteractorImpl impl) {
        // Static, so it works with an impl already in hand; a null module result throws
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideFinishLayerInteractor(impl));
    }

    @Override
    public FinishLayerInteractor get() {
        // Any reuse of instances across calls comes from the provider or the module, not from this
        // class.
        return provide(module, implProvider.get());
    }
}
