/*
 * Provides RememberSubjectsPresenter for Dagger. get() resolves a RememberSubjectsPresenterImpl
 * and returns what RememberSubjectsModule makes of it, after a null check.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenter;
import com.garmevex.dictate.rules.presenter.recorder.RememberSubjectsPresenterImpl;

/**
 * Provides RememberSubjectsPresenter through RememberSubjectsModule.provideRememberSubjectsPresenter;
 * get() caches nothing, so each call asks implProvider again.
 */
public final class RememberSubjectsPresenterFactory implements Factory<RememberSubjectsPresenter> {

    /**
     * Held for the factory's lifetime; every get() passes its impl to this one module.
     */
    private final RememberSubjectsModule module;
    /**
     * Not touched until get(), so building the factory resolves nothing.
     */
    private final Provider<RememberSubjectsPresenterImpl> implProvider;

    public RememberSubjectsPresenterFactory(RememberSubjectsModule module, Provider<RememberSubjectsPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RememberSubjectsPresenterFactory create(RememberSubjectsModule module, Provider<RememberSubjectsPresenterImpl> implProvider) {
        return new RememberSubjectsPresenterFactory(module, implProvider);
    }

    public static RememberSubjectsPresenter provide(RememberSubjectsModule module, RememberSubjectsPresenterImpl impl) {
        // A null from provideRememberSubjectsPresenter throws NullPointerException, so callers get
        // either a presenter or an exception.
        return Preconditions.checkNotNullFromProvides(module.provideRememberSubjectsPresenter(impl));
    }

    @Override
    public RememberSubjectsPresenter get() {
        // Sharing of presenters between calls depends on implProvider's scope, not on this class.
        return provide(module, implProvider.get());
    }
}
