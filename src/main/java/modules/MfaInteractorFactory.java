/*
 * Binds MfaInteractor for Dagger. It keeps an MfaModule and an MfaInteractorImpl provider, and
 * get() resolves the impl and routes it through provide. Nothing is cached, so each get() asks the
 * provider again.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractor;
import com.garmevex.dictate.rules.domain.interactor.auth.MfaInteractorImpl;

public final class MfaInteractorFactory implements Factory<MfaInteractor> {

    private final MfaModule module;
    private final Provider<MfaInteractorImpl> implProvider;

    public MfaInteractorFactory(MfaModule module, Provider<MfaInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static MfaInteractorFactory create(MfaModule module, Provider<MfaInteractorImpl> implProvider) {
        return new MfaInteractorFactory(module, implProvider);
    }

    /**
     * bindMfaInteractor returns its argument unchanged; a null impl throws NullPointerException.
     */
    public static MfaInteractor provide(MfaModule module, MfaInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindMfaInteractor(impl));
    }

    @Override
    public MfaInteractor get() {
        return provide(module, implProvider.get());
    }
}
