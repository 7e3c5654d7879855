/*
 * Supplies MfaPresenter. get() pulls an MfaPresenterImpl from the stored provider each time and
 * passes it to provide, which calls the module's binding without caching anything.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.auth.MfaPresenter;
import com.garmevex.dictate.rules.presenter.auth.MfaPresenterImpl;

public final class MfaPresenterFactory implements Factory<MfaPresenter> {

    private final MfaModule module;
    private final Provider<MfaPresenterImpl> implProvider;

    public MfaPresenterFactory(MfaModule module, Provider<MfaPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static MfaPresenterFactory create(MfaModule module, Provider<MfaPresenterImpl> implProvider) {
        return new MfaPresenterFactory(module, implProvider);
    }

    /**
     * bindMfaPresenter returns the impl itself, so a null impl throws NullPointerException.
     */
    public static MfaPresenter provide(MfaModule module, MfaPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindMfaPresenter(impl));
    }

    @Override
    public MfaPresenter get() {
        return provide(module, implProvider.get());
    }
}
