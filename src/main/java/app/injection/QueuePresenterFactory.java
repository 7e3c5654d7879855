package app.injection;

import com.garmevex.dictate.rules.presenter.home.QueuePresenter;
import com.garmevex.dictate.rules.presenter.home.QueuePresenterImpl;

/**
 * Provides QueuePresenter through ApiModule.bindQueuePresenter; get() caches nothing, so each call
 * asks implProvider again.
 */
public final class QueuePresenterFactory implements p9.b_2<QueuePresenter> {

    private final ApiModule module;
    private final ab.a_2<QueuePresenterImpl> implProvider;

    public QueuePresenterFactory(ApiModule module, ab.a_2<QueuePresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static QueuePresenterFactory create(ApiModule module, ab.a_2<QueuePresenterImpl> implProvider) {
        return new QueuePresenterFactory(module, implProvider);
    }

    /**
     * Static so an existing impl can be bound without building a factory.
     */
    public static QueuePresenter provide(ApiModule module, QueuePresenterImpl impl) {
        return p9.c_2.d(module.bindQueuePresenter(impl));
    }

    @Override
    public QueuePresenter get() {
        return provide(module, implProvider.get());
    }
}
