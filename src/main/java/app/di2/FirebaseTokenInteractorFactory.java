package app.di2;

import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractorImpl;

import ab.a_2;
import p9.b_2;
import p9.c_2;

/**
 * A factory that creates {@link FirebaseTokenInteractor}
 * implementation.
 */
public final class FirebaseTokenInteractorFactory
        implements b_2<FirebaseTokenInteractor> {

    private final FirebaseModule module;
    private final a_2<FirebaseTokenInteractorImpl> impl;

    public FirebaseTokenInteractorFactory(final FirebaseModule module,
                                          final a_2<FirebaseTokenInteractorImpl> impl) {
        this.module = module;
        this.impl = impl;
    }

    public static FirebaseTokenInteractorFactory create(final FirebaseModule module,
                                                        final a_2<FirebaseTokenInteractorImpl> impl) {
        return new FirebaseTokenInteractorFactory(module, impl);
    }

    /**
     * Static form of get(); the module decides how the given implementation is exposed as a
     * FirebaseTokenInteractor.
     */
    public static FirebaseTokenInteractor provide(final FirebaseModule module,
                                                  final FirebaseTokenInteractorImpl impl) {
        return c_2.d(module.provideFirebaseTokenInteractor(impl));
    }

    /**
     * The implementation is fetched from its provider on each call, so its lifetime follows that
     * provider.
     */
    @Override
    public FirebaseTokenInteractor get() {
        return provide(module, impl.get());
    }
}
