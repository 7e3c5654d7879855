/*
 * Supplies SubjectInteractor by passing a SubjectInteractorImpl to
 * SubjectModule.provideSubjectHistoryInteractor, which takes that impl type and returns
 * SubjectInteractor. It shares module and impl types with SubjectInteractorFactory but goes
 * through a different module method; get() feeds provide(), which null-checks the result.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractorImpl;

/**
 * Provides SubjectInteractor through SubjectModule.provideSubjectHistoryInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class SubjectInteractorAltFactory implements Factory<SubjectInteractor> {

    private final SubjectModule module;
    /**
     * Impl source; the module method receives whatever instance this returns.
     */
    private final Provider<SubjectInteractorImpl> implProvider;

    /**
     * Keeps both references unchecked.
     */
    public SubjectInteractorAltFactory(SubjectModule module, Provider<SubjectInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SubjectInteractorAltFactory create(SubjectModule module, Provider<SubjectInteractorImpl> implProvider) {
        return new SubjectInteractorAltFactory(module, implProvider);
    }

    /**
     * Calls provideSubjectHistoryInteractor with the impl; checkNotNullFromProvides throws
     * NullPointerException if that returns null.
     */
    public static SubjectInteractor provide(SubjectModule module, SubjectInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideSubjectHistoryInteractor(impl));
    }

    @Override
    public SubjectInteractor get() {
        // Provider lookup, then module call, on every invocation.
        return provide(module, implProvider.get());
    }
}
