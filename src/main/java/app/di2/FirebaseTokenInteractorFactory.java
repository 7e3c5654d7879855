/*
 * Dagger factory that asks FirebaseModule to expose a FirebaseTokenInteractorImpl as the
 * FirebaseTokenInteractor interface. Each get call first pulls an impl from the Provider, then
 * hands the module and the impl to the static provide, which throws on a null result.
 */
package app.di2;

import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.FirebaseTokenInteractorImpl;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A factory that creates {@link FirebaseTokenInteractor}
 * implementation.
 */
public final class FirebaseTokenInteractorFactory
        implements Factory<FirebaseTokenInteractor> {

    private final FirebaseModule module;
    /**
     * Held as a Provider, so the impl is looked up on each get call rather than once at
     * construction.
     */
    private final Provider<FirebaseTokenInteractorImpl> impl;

    public FirebaseTokenInteractorFactory(final FirebaseModule module,
                                          final Provider<FirebaseTokenInteractorImpl> impl) {
        this.module = module;
        this.impl = impl;
    }

    /**
     * Static entry point with the same effect as the constructor.
     */
    public static FirebaseTokenInteractorFactory create(final FirebaseModule module,
                                                        final Provider<FirebaseTokenInteractorImpl> impl) {
        return new FirebaseTokenInteractorFactory(module, impl);
    }

    /**
     * Usable without a factory instance when an impl is already available. The module's result is
     * checked for null before it is returned.
     */
    public static FirebaseTokenInteractor provide(final FirebaseModule module,
                                                  final FirebaseTokenInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideFirebaseTokenInteractor(impl));
    }

    @Override
    public FirebaseTokenInteractor get() {
        return provide(module, impl.get());
    }
}
