/*
 * Yields the same UpdateSubjectInteractor type from the same Impl as the RecorderModule factory,
 * but routes it through SubjectModule.provideUpdateSubjectInteractor. get() pulls the impl from
 * implProvider, and provide does the module call and the null check.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl;

/**
 * Provides UpdateSubjectInteractor through SubjectModule.provideUpdateSubjectInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class UpdateSubjectInteractorFactory2 implements Factory<UpdateSubjectInteractor> {

    private final SubjectModule module;
    private final Provider<UpdateSubjectInteractorImpl> implProvider;

    public UpdateSubjectInteractorFactory2(SubjectModule module, Provider<UpdateSubjectInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static UpdateSubjectInteractorFactory2 create(SubjectModule module, Provider<UpdateSubjectInteractorImpl> implProvider) {
        return new UpdateSubjectInteractorFactory2(module, implProvider);
    }

    /**
     * A caller that holds both arguments can use this directly.
     * Preconditions.checkNotNullFromProvides throws if the module returns null.
     */
    public static UpdateSubjectInteractor provide(SubjectModule module, UpdateSubjectInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideUpdateSubjectInteractor(impl));
    }

    @Override
    public UpdateSubjectInteractor get() {
        // A null module or provider is not rejected when the factory is built, so it surfaces
        // here.
        return provide(module, implProvider.get());
    }
}
