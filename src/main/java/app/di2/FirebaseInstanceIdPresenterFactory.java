/*
 * Dagger factory that asks FirebaseModule to turn a FirebaseInstanceIdPresenterImpl into the
 * FirebaseInstanceIdPresenter interface type. get pulls an impl from its Provider, then passes the
 * module and the impl to the static provide, which rejects a null result.
 */
package app.di2;

import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenter;
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenterImpl;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates {@link FirebaseInstanceIdPresenter}
 * implementation.
 */
public final class FirebaseInstanceIdPresenterFactory
        implements Factory<FirebaseInstanceIdPresenter> {

    private final FirebaseModule module;
    /**
     * A Provider rather than an instance, so the impl is resolved on each get call, not when the
     * factory is built.
     */
    private final Provider<FirebaseInstanceIdPresenterImpl> impl;

    public FirebaseInstanceIdPresenterFactory(final FirebaseModule module,
                                              final Provider<FirebaseInstanceIdPresenterImpl> impl) {
        this.module = module;
        this.impl = impl;
    }

    /**
     * Static entry point that does the same as the constructor.
     */
    public static FirebaseInstanceIdPresenterFactory create(final FirebaseModule module,
                                                            final Provider<FirebaseInstanceIdPresenterImpl> impl) {
        return new FirebaseInstanceIdPresenterFactory(module, impl);
    }

    /**
     * Static so the binding can be resolved without a factory instance when an impl is already at
     * hand. A null from the module throws here.
     */
    public static FirebaseInstanceIdPresenter provide(final FirebaseModule module,
                                                      final FirebaseInstanceIdPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideFirebaseInstanceIdPresenter(impl));
    }

    @Override
    public FirebaseInstanceIdPresenter get() {
        return provide(module, impl.get());
    }
}
