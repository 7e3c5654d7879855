package app.di2;

import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenter;
import com.garmevex.dictate.rules.presenter.settings.FirebaseInstanceIdPresenterImpl;

import ab.a_2;
import p9.b_2;
import p9.c_2;

/**
 * A factory that creates {@link FirebaseInstanceIdPresenter}
 * implementation.
 */
public final class FirebaseInstanceIdPresenterFactory
        implements b_2<FirebaseInstanceIdPresenter> {

    private final FirebaseModule module;
    private final a_2<FirebaseInstanceIdPresenterImpl> impl;

    public FirebaseInstanceIdPresenterFactory(final FirebaseModule module,
                                              final a_2<FirebaseInstanceIdPresenterImpl> impl) {
        this.module = module;
        this.impl = impl;
    }

    public static FirebaseInstanceIdPresenterFactory create(final FirebaseModule module,
                                                            final a_2<FirebaseInstanceIdPresenterImpl> impl) {
        return new FirebaseInstanceIdPresenterFactory(module, impl);
    }

    /**
     * Static form of get(); the module decides which FirebaseInstanceIdPresenter the given
     * implementation is exposed as.
     */
    public static FirebaseInstanceIdPresenter provide(final FirebaseModule module,
                                                      final FirebaseInstanceIdPresenterImpl impl) {
        return c_2.d(module.provideFirebaseInstanceIdPresenter(impl));
    }

    /**
     * The implementation is fetched from its provider on each call, so its lifetime follows that
     * provider.
     */
    @Override
    public FirebaseInstanceIdPresenter get() {
        return provide(module, impl.get());
    }
}
