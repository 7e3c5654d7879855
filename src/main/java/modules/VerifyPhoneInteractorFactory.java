/*
 * Supplies a VerifyPhoneInteractor. get() takes a VerifyPhoneInteractorImpl from implProvider and
 * routes it through VerifyPhoneModule.bindVerifyPhoneInteractor, which returns it as the
 * interface.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractor;
import com.garmevex.dictate.rules.domain.interactor.ftl.VerifyPhoneInteractorImpl;

public final class VerifyPhoneInteractorFactory implements Factory<VerifyPhoneInteractor> {

    private final VerifyPhoneModule module;
    /**
     * Looked up once per get(); this factory never stores the instance it returns.
     */
    private final Provider<VerifyPhoneInteractorImpl> implProvider;

    public VerifyPhoneInteractorFactory(VerifyPhoneModule module, Provider<VerifyPhoneInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static VerifyPhoneInteractorFactory create(VerifyPhoneModule module, Provider<VerifyPhoneInteractorImpl> implProvider) {
        return new VerifyPhoneInteractorFactory(module, implProvider);
    }

    public static VerifyPhoneInteractor provide(VerifyPhoneModule module, VerifyPhoneInteractorImpl impl) {
        // A null from the module method ends in a NullPointerException rather than an injected
        // null.
        return Preconditions.checkNotNullFromProvides(module.bindVerifyPhoneInteractor(impl));
    }

    @Override
    public VerifyPhoneInteractor get() {
        return provide(module, implProvider.get());
    }
}
