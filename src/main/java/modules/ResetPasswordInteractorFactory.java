/*
 * Supplies a ResetPasswordInteractor. Each get() takes a ResetPasswordInteractorImpl from
 * implProvider and routes it through ResetPasswordModule.bindResetPasswordInteractor, returning
 * the result as the interface.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.ResetPasswordInteractorImpl;

public final class ResetPasswordInteractorFactory implements Factory<ResetPasswordInteractor> {

    private final ResetPasswordModule module;
    /**
     * Source of the implementation. It is consulted again on every get(), so whether callers share
     * one instance depends on how it is bound.
     */
    private final Provider<ResetPasswordInteractorImpl> implProvider;

    public ResetPasswordInteractorFactory(ResetPasswordModule module, Provider<ResetPasswordInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static ResetPasswordInteractorFactory create(ResetPasswordModule module, Provider<ResetPasswordInteractorImpl> implProvider) {
        return new ResetPasswordInteractorFactory(module, implProvider);
    }

    public static ResetPasswordInteractor provide(ResetPasswordModule module, ResetPasswordInteractorImpl impl) {
        // Fails with a NullPointerException if the module hands back null.
        return Preconditions.checkNotNullFromProvides(module.bindResetPasswordInteractor(impl));
    }

    @Override
    public ResetPasswordInteractor get() {
        return provide(module, implProvider.get());
    }
}
