/*
 * Binds RecorderPresenter. get() pulls a RecorderPresenterImpl from implProvider, RecorderModule
 * maps it to the interface, and Preconditions rejects a null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenter;
import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenterImpl;

/**
 * Provides RecorderPresenter through RecorderModule.provideRecorderPresenter; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class RecorderPresenterFactory implements Factory<RecorderPresenter> {

    private final RecorderModule module;
    /**
     * Consulted only in get(); the constructor stores it without calling it.
     */
    private final Provider<RecorderPresenterImpl> implProvider;

    public RecorderPresenterFactory(RecorderModule module, Provider<RecorderPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RecorderPresenterFactory create(RecorderModule module, Provider<RecorderPresenterImpl> implProvider) {
        // Static wrapper around the constructor.
        return new RecorderPresenterFactory(module, implProvider);
    }

    public static RecorderPresenter provide(RecorderModule module, RecorderPresenterImpl impl) {
        // Usable with an impl already built; a null from provideRecorderPresenter throws
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideRecorderPresenter(impl));
    }

    @Override
    public RecorderPresenter get() {
        // Makes one impl lookup followed by one module call per invocation.
        return provide(module, implProvider.get());
    }
}
