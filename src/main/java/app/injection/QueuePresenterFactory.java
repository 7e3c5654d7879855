/*
 * Dagger factory for QueuePresenter. On every get() it runs a QueuePresenterImpl from implProvider
 * through ApiModule.bindQueuePresenter, keeping no instance of its own.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.home.QueuePresenter;
import com.garmevex.dictate.rules.presenter.home.QueuePresenterImpl;

public final class QueuePresenterFactory implements Factory<QueuePresenter> {

    private final ApiModule module;
    private final Provider<QueuePresenterImpl> implProvider;

    public QueuePresenterFactory(ApiModule module, Provider<QueuePresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Same as the constructor; both only store the module and the provider.
     */
    public static QueuePresenterFactory create(ApiModule module, Provider<QueuePresenterImpl> implProvider) {
        return new QueuePresenterFactory(module, implProvider);
    }

    public static QueuePresenter provide(ApiModule module, QueuePresenterImpl impl) {
        // checkNotNullFromProvides rejects any null returned by bindQueuePresenter with an
        // exception.
        return Preconditions.checkNotNullFromProvides(module.bindQueuePresenter(impl));
    }

    @Override
    public QueuePresenter get() {
        return provide(module, implProvider.get());
    }
}
