package app.di2;

import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractorImpl;

import ab.a_2;
import p9.b_2;
import p9.c_2;

/**
 * A factory that creates {@link ToggleReceiveNotificationInteractor}
 * implementation.
 */
public final class ToggleReceiveNotificationInteractorFactory
        implements b_2<ToggleReceiveNotificationInteractor> {

    private final NotificationModule module;
    private final a_2<ToggleReceiveNotificationInteractorImpl> impl;

    public ToggleReceiveNotificationInteractorFactory(
            final NotificationModule module,
            final a_2<ToggleReceiveNotificationInteractorImpl> impl) {
        this.module = module;
        this.impl = impl;
    }

    public static ToggleReceiveNotificationInteractorFactory create(
            final NotificationModule module,
            final a_2<ToggleReceiveNotificationInteractorImpl> impl) {
        return new ToggleReceiveNotificationInteractorFactory(module, impl);
    }

    /**
     * Static form of get(); the module decides how the given implementation is exposed as the
     * interactor interface.
     */
    public static ToggleReceiveNotificationInteractor provide(final NotificationModule module,
                                                              final ToggleReceiveNotificationInteractorImpl impl) {
        return c_2.d(module.provideToggleReceiveNotificationInteractor(impl));
    }

    /**
     * The implementation is fetched from its provider on each call, so its lifetime follows that
     * provider.
     */
    @Override
    public ToggleReceiveNotificationInteractor get() {
        return provide(module, impl.get());
    }
}
