/*
 * Supplies RecorderTaskAttachmentsPresenter to injection. An impl comes from implProvider and
 * RecorderTaskAttachmentsModule turns it into the interface value. A null result throws instead of
 * being returned.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenter;
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenterImpl;

/**
 * Provides RecorderTaskAttachmentsPresenter through RecorderTaskAttachmentsModule.provideRecorderTaskAttachmentsPresenter; get() caches nothing, so
 * each call asks implProvider again.
 */
public final class RecorderTaskAttachmentsPresenterFactory implements Factory<RecorderTaskAttachmentsPresenter> {

    /**
     * The same module instance serves every get() and is set once by the constructor.
     */
    private final RecorderTaskAttachmentsModule module;
    /**
     * Called once per get() and never at construction, so creating the factory builds no
     * presenter.
     */
    private final Provider<RecorderTaskAttachmentsPresenterImpl> implProvider;

    public RecorderTaskAttachmentsPresenterFactory(RecorderTaskAttachmentsModule module, Provider<RecorderTaskAttachmentsPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RecorderTaskAttachmentsPresenterFactory create(RecorderTaskAttachmentsModule module, Provider<RecorderTaskAttachmentsPresenterImpl> implProvider) {
        return new RecorderTaskAttachmentsPresenterFactory(module, implProvider);
    }

    public static RecorderTaskAttachmentsPresenter provide(RecorderTaskAttachmentsModule module, RecorderTaskAttachmentsPresenterImpl impl) {
        // Static, so it needs no factory instance; throws NullPointerException if the module
        // method returns null.
        return Preconditions.checkNotNullFromProvides(module.provideRecorderTaskAttachmentsPresenter(impl));
    }

    @Override
    public RecorderTaskAttachmentsPresenter get() {
        // Presenter identity across calls follows implProvider and the module.
        return provide(module, implProvider.get());
    }
}
