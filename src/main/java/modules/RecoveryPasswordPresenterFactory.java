/*
 * Supplies a RecoveryPasswordPresenter. get() fetches a RecoveryPasswordPresenterImpl from
 * implProvider and passes it through RecoveryPasswordModule.bindRecoveryPasswordPresenter, which
 * returns it as the interface.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenter;
import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenterImpl;

public final class RecoveryPasswordPresenterFactory implements Factory<RecoveryPasswordPresenter> {

    private final RecoveryPasswordModule module;
    private final Provider<RecoveryPasswordPresenterImpl> implProvider;

    public RecoveryPasswordPresenterFactory(RecoveryPasswordModule module, Provider<RecoveryPasswordPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Equivalent to the constructor: both only store the arguments and call nothing until get().
     */
    public static RecoveryPasswordPresenterFactory create(RecoveryPasswordModule module, Provider<RecoveryPasswordPresenterImpl> implProvider) {
        return new RecoveryPasswordPresenterFactory(module, implProvider);
    }

    public static RecoveryPasswordPresenter provide(RecoveryPasswordModule module, RecoveryPasswordPresenterImpl impl) {
        // A null from the module method ends in a NullPointerException here instead of being
        // injected.
        return Preconditions.checkNotNullFromProvides(module.bindRecoveryPasswordPresenter(impl));
    }

    @Override
    public RecoveryPasswordPresenter get() {
        // Each call repeats the lookup; this factory keeps no presenter.
        return provide(module, implProvider.get());
    }
}
