/*
 * Dagger factory that exposes ApprovalPresenter by handing an ApprovalPresenterImpl from
 * implProvider to ApprovalModule.bind. The static create and provide let a generated component
 * build the factory or apply the binding without one.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.home.ApprovalPresenter;
import com.garmevex.dictate.rules.presenter.home.ApprovalPresenterImpl;

public final class ApprovalPresenterFactory implements Factory<ApprovalPresenter> {

    private final ApprovalModule module;
    private final Provider<ApprovalPresenterImpl> implProvider;

    public ApprovalPresenterFactory(ApprovalModule module, Provider<ApprovalPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static ApprovalPresenterFactory create(ApprovalModule module, Provider<ApprovalPresenterImpl> implProvider) {
        return new ApprovalPresenterFactory(module, implProvider);
    }

    public static ApprovalPresenter provide(ApprovalModule module, ApprovalPresenterImpl impl) {
        // checkNotNullFromProvides throws if bind returns null, so consumers of this binding never
        // receive null.
        return Preconditions.checkNotNullFromProvides(module.bind(impl));
    }

    @Override
    public ApprovalPresenter get() {
        return provide(module, implProvider.get());
    }
}
