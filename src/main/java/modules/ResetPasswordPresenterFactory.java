/*
 * Supplies a ResetPasswordPresenter by taking a ResetPasswordPresenterImpl from implProvider and
 * passing it through ResetPasswordModule.bindResetPasswordPresenter. The factory holds only those
 * two references and builds nothing itself.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenter;
import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenterImpl;

public final class ResetPasswordPresenterFactory implements Factory<ResetPasswordPresenter> {

    private final ResetPasswordModule module;
    private final Provider<ResetPasswordPresenterImpl> implProvider;

    public ResetPasswordPresenterFactory(ResetPasswordModule module, Provider<ResetPasswordPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static ResetPasswordPresenterFactory create(ResetPasswordModule module, Provider<ResetPasswordPresenterImpl> implProvider) {
        return new ResetPasswordPresenterFactory(module, implProvider);
    }

    /**
     * Usable without a factory instance; the null check throws a NullPointerException if the
     * module returns null.
     */
    public static ResetPasswordPresenter provide(ResetPasswordModule module, ResetPasswordPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindResetPasswordPresenter(impl));
    }

    @Override
    public ResetPasswordPresenter get() {
        // The provider is asked afresh on every call, with no caching here.
        return provide(module, implProvider.get());
    }
}
