/*
 * Supplies SubjectHistoryInteractor by giving a SubjectHistoryInteractorImpl from implProvider to
 * RecorderModule.provideSubjectHistoryInteractor. get() chains the provider lookup into the static
 * provide(), which null-checks the module's return value; the module and provider fields stay
 * fixed after construction.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractorImpl;

/**
 * Provides SubjectHistoryInteractor through RecorderModule.provideSubjectHistoryInteractor; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class SubjectHistoryInteractorFactory implements Factory<SubjectHistoryInteractor> {

    private final RecorderModule module;
    /**
     * Source of the impl; sharing between calls follows this provider's scoping.
     */
    private final Provider<SubjectHistoryInteractorImpl> implProvider;

    /**
     * No validation, so a null argument fails later in get() rather than here.
     */
    public SubjectHistoryInteractorFactory(RecorderModule module, Provider<SubjectHistoryInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SubjectHistoryInteractorFactory create(RecorderModule module, Provider<SubjectHistoryInteractorImpl> implProvider) {
        return new SubjectHistoryInteractorFactory(module, implProvider);
    }

    /**
     * Usable directly with a prebuilt impl; checkNotNullFromProvides throws NullPointerException
     * if the module method returns null.
     */
    public static SubjectHistoryInteractor provide(RecorderModule module, SubjectHistoryInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideSubjectHistoryInteractor(impl));
    }

    @Override
    public SubjectHistoryInteractor get() {
        // The provider is queried before the module, once per call.
        return provide(module, implProvider.get());
    }
}
