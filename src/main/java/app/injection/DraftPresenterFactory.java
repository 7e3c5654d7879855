/*
 * Dagger factory for DraftPresenter. get() obtains a DraftPresenterImpl from implProvider and lets
 * DraftModule.bindDraftPresenter decide what is exposed, keeping no instance between calls.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.home.DraftPresenter;
import com.garmevex.dictate.rules.presenter.home.DraftPresenterImpl;

public final class DraftPresenterFactory implements Factory<DraftPresenter> {

    private final DraftModule module;
    private final Provider<DraftPresenterImpl> implProvider;

    public DraftPresenterFactory(DraftModule module, Provider<DraftPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DraftPresenterFactory create(DraftModule module, Provider<DraftPresenterImpl> implProvider) {
        return new DraftPresenterFactory(module, implProvider);
    }

    public static DraftPresenter provide(DraftModule module, DraftPresenterImpl impl) {
        // checkNotNullFromProvides rejects a null from the module method by throwing.
        return Preconditions.checkNotNullFromProvides(module.bindDraftPresenter(impl));
    }

    @Override
    public DraftPresenter get() {
        return provide(module, implProvider.get());
    }
}
