/*
 * Supplies a RecoveryPasswordInteractor from a RecoveryPasswordInteractorImpl, routed through
 * RecoveryPasswordModule.bindRecoveryPasswordInteractor. The constructor only stores the module
 * and the provider. Every get() asks the provider again and returns its result as the interface.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractor;
import com.garmevex.dictate.rules.domain.interactor.auth.RecoveryPasswordInteractorImpl;

public final class RecoveryPasswordInteractorFactory implements Factory<RecoveryPasswordInteractor> {

    /**
     * The module whose bind method decides the binding; it is shared by every get().
     */
    private final RecoveryPasswordModule module;
    private final Provider<RecoveryPasswordInteractorImpl> implProvider;

    public RecoveryPasswordInteractorFactory(RecoveryPasswordModule module, Provider<RecoveryPasswordInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RecoveryPasswordInteractorFactory create(RecoveryPasswordModule module, Provider<RecoveryPasswordInteractorImpl> implProvider) {
        return new RecoveryPasswordInteractorFactory(module, implProvider);
    }

    public static RecoveryPasswordInteractor provide(RecoveryPasswordModule module, RecoveryPasswordInteractorImpl impl) {
        // Throws a NullPointerException rather than returning null if the module method gives back
        // null.
        return Preconditions.checkNotNullFromProvides(module.bindRecoveryPasswordInteractor(impl));
    }

    @Override
    public RecoveryPasswordInteractor get() {
        return provide(module, implProvider.get());
    }
}
