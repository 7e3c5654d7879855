/*
 * Supplies a VerifyPhonePresenter by taking a VerifyPhonePresenterImpl from implProvider and
 * passing it through VerifyPhoneModule.bindVerifyPhonePresenter. The constructor and create only
 * store those two references.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenter;
import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenterImpl;

public final class VerifyPhonePresenterFactory implements Factory<VerifyPhonePresenter> {

    private final VerifyPhoneModule module;
    private final Provider<VerifyPhonePresenterImpl> implProvider;

    public VerifyPhonePresenterFactory(VerifyPhoneModule module, Provider<VerifyPhonePresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static VerifyPhonePresenterFactory create(VerifyPhoneModule module, Provider<VerifyPhonePresenterImpl> implProvider) {
        return new VerifyPhonePresenterFactory(module, implProvider);
    }

    public static VerifyPhonePresenter provide(VerifyPhoneModule module, VerifyPhonePresenterImpl impl) {
        // Throws a NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(module.bindVerifyPhonePresenter(impl));
    }

    @Override
    public VerifyPhonePresenter get() {
        // Repeats the lookup on every call, so whether callers share one presenter depends on
        // implProvider.
        return provide(module, implProvider.get());
    }
}
