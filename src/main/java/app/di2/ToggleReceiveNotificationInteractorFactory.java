/*
 * Dagger factory that asks NotificationModule to expose a ToggleReceiveNotificationInteractorImpl
 * as the ToggleReceiveNotificationInteractor interface. get pulls an impl from its Provider and
 * hands it, with the module, to the static provide. That method throws if the module returns null.
 */
package app.di2;

import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ToggleReceiveNotificationInteractorImpl;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates {@link ToggleReceiveNotificationInteractor}
 * implementation.
 */
public final class ToggleReceiveNotificationInteractorFactory
        implements Factory<ToggleReceiveNotificationInteractor> {

    private final NotificationModule module;
    /**
     * Held as a Provider, so the impl is resolved on each get call rather than once when the
     * factory is created.
     */
    private final Provider<ToggleReceiveNotificationInteractorImpl> impl;

    public ToggleReceiveNotificationInteractorFactory(
            final NotificationModule module,
            final Provider<ToggleReceiveNotificationInteractorImpl> impl) {
        this.module = module;
        this.impl = impl;
    }

    /**
     * Static entry point with the same effect as the constructor.
     */
    public static ToggleReceiveNotificationInteractorFactory create(
            final NotificationModule module,
            final Provider<ToggleReceiveNotificationInteractorImpl> impl) {
        return new ToggleReceiveNotificationInteractorFactory(module, impl);
    }

    /**
     * Usable without a factory instance when an impl is already at hand. checkNotNullFromProvides
     * turns a null from the module into an exception instead of an injected null.
     */
    public static ToggleReceiveNotificationInteractor provide(final NotificationModule module,
                                                              final ToggleReceiveNotificationInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideToggleReceiveNotificationInteractor(impl));
    }

    @Override
    public ToggleReceiveNotificationInteractor get() {
        return provide(module, impl.get());
    }
}
