package app.injection;

import com.garmevex.dictate.rules.presenter.home.DraftPresenter;
import com.garmevex.dictate.rules.presenter.home.DraftPresenterImpl;

/**
 * Provides DraftPresenter through DraftModule.bindDraftPresenter; get() caches nothing, so each
 * call asks implProvider again.
 */
public final class DraftPresenterFactory implements p9.b_2<DraftPresenter> {

    private final DraftModule module;
    private final ab.a_2<DraftPresenterImpl> implProvider;

    public DraftPresenterFactory(DraftModule module, ab.a_2<DraftPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static DraftPresenterFactory create(DraftModule module, ab.a_2<DraftPresenterImpl> implProvider) {
        return new DraftPresenterFactory(module, implProvider);
    }

    /**
     * Static so an existing impl can be bound without building a factory.
     */
    public static DraftPresenter provide(DraftModule module, DraftPresenterImpl impl) {
        return p9.c_2.d(module.bindDraftPresenter(impl));
    }

    @Override
    public DraftPresenter get() {
        return provide(module, implProvider.get());
    }
}
