package app.injection;

import com.garmevex.dictate.rules.presenter.home.ApprovalPresenter;
import com.garmevex.dictate.rules.presenter.home.ApprovalPresenterImpl;

/**
 * Provides ApprovalPresenter through ApprovalModule.bind; get() caches nothing, so each call asks
 * implProvider again.
 */
public final class ApprovalPresenterFactory implements p9.b_2<ApprovalPresenter> {

    private final ApprovalModule module;
    private final ab.a_2<ApprovalPresenterImpl> implProvider;

    public ApprovalPresenterFactory(ApprovalModule module, ab.a_2<ApprovalPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static ApprovalPresenterFactory create(ApprovalModule module, ab.a_2<ApprovalPresenterImpl> implProvider) {
        return new ApprovalPresenterFactory(module, implProvider);
    }

    /**
     * Static so an existing impl can be bound without building a factory.
     */
    public static ApprovalPresenter provide(ApprovalModule module, ApprovalPresenterImpl impl) {
        return p9.c_2.d(module.bind(impl));
    }

    @Override
    public ApprovalPresenter get() {
        return provide(module, implProvider.get());
    }
}
