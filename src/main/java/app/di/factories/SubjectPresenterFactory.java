/*
 * Provides the SubjectPresenter binding: a SubjectPresenterImpl from implProvider is passed to
 * SubjectModule.provideSubjectPresenter through the static provide(), whose null check turns a
 * null module result into an exception.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenter;
import com.garmevex.dictate.rules.presenter.recorder.SubjectPresenterImpl;

/**
 * Provides SubjectPresenter through SubjectModule.provideSubjectPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class SubjectPresenterFactory implements Factory<SubjectPresenter> {

    private final SubjectModule module;
    /**
     * Source of SubjectPresenterImpl; its scoping decides whether presenters are shared.
     */
    private final Provider<SubjectPresenterImpl> implProvider;

    /**
     * Neither argument is checked, so a null surfaces only inside get().
     */
    public SubjectPresenterFactory(SubjectModule module, Provider<SubjectPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SubjectPresenterFactory create(SubjectModule module, Provider<SubjectPresenterImpl> implProvider) {
        return new SubjectPresenterFactory(module, implProvider);
    }

    /**
     * With an impl in hand, callers can use this without a factory; a null from the module throws
     * NullPointerException.
     */
    public static SubjectPresenter provide(SubjectModule module, SubjectPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideSubjectPresenter(impl));
    }

    @Override
    public SubjectPresenter get() {
        // Fetches the impl, then routes it through the module, on each call.
        return provide(module, implProvider.get());
    }
}
