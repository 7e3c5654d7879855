/*
 * Wraps a RecorderModule provider method as a Dagger Factory. get() takes an
 * UpdateSubjectInteractorImpl from implProvider and hands it to provide, which calls the module
 * and lets Preconditions.checkNotNullFromProvides reject a null result.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl;

/**
 * Provides UpdateSubjectInteractor through RecorderModule.provideRecorderUpdateSubjectInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class UpdateSubjectInteractorFactory implements Factory<UpdateSubjectInteractor> {

    private final RecorderModule module;
    private final Provider<UpdateSubjectInteractorImpl> implProvider;

    public UpdateSubjectInteractorFactory(RecorderModule module, Provider<UpdateSubjectInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateSubjectInteractorFactory create(RecorderModule module, Provider<UpdateSubjectInteractorImpl> implProvider) {
        return new UpdateSubjectInteractorFactory(module, implProvider);
    }

    /**
     * Static, so a caller that already holds a module and an impl can skip building a factory. A
     * null from the module throws here instead of being injected.
     */
    public static UpdateSubjectInteractor provide(RecorderModule module, UpdateSubjectInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideRecorderUpdateSubjectInteractor(impl));
    }

    @Override
    public UpdateSubjectInteractor get() {
        // The constructor checks neither argument, so a null module or provider only fails at this
        // point.
        return provide(module, implProvider.get());
    }
}
