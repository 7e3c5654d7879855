/*
 * Supplies SubjectInteractor through SubjectModule.provideSubjectInteractor, fed by a
 * SubjectInteractorImpl from implProvider. The static provide() does the module call and the null
 * check, and get() only adds the provider lookup in front of it.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractorImpl;

/**
 * Provides SubjectInteractor through SubjectModule.provideSubjectInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class SubjectInteractorFactory implements Factory<SubjectInteractor> {

    private final SubjectModule module;
    /**
     * Holds the source of SubjectInteractorImpl; its scoping decides instance reuse.
     */
    private final Provider<SubjectInteractorImpl> implProvider;

    /**
     * Stores arguments without validating them.
     */
    public SubjectInteractorFactory(SubjectModule module, Provider<SubjectInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SubjectInteractorFactory create(SubjectModule module, Provider<SubjectInteractorImpl> implProvider) {
        return new SubjectInteractorFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws NullPointerException when provideSubjectInteractor returns
     * null, so the binding is never null.
     */
    public static SubjectInteractor provide(SubjectModule module, SubjectInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideSubjectInteractor(impl));
    }

    @Override
    public SubjectInteractor get() {
        // The impl is requested first and passed straight to provide().
        return provide(module, implProvider.get());
    }
}
