/*
 * Resolves SignaturePresenter from a SignaturePresenterImpl that implProvider supplies, through
 * SignatureModule.bindSignaturePresenter. Both dependencies are fixed at construction, and the
 * static provide holds the only binding logic.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenterImpl;

/**
 * Provides SignaturePresenter through SignatureModule.bindSignaturePresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class SignaturePresenterFactory implements Factory<SignaturePresenter> {

    private final SignatureModule module;
    private final Provider<SignaturePresenterImpl> implProvider;

    public SignaturePresenterFactory(SignatureModule module, Provider<SignaturePresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Does the same as the public constructor, with the same argument order.
     */
    public static SignaturePresenterFactory create(SignatureModule module, Provider<SignaturePresenterImpl> implProvider) {
        return new SignaturePresenterFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides turns a null module result into a NullPointerException, so this
     * method returns only non-null values.
     */
    public static SignaturePresenter provide(SignatureModule module, SignaturePresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindSignaturePresenter(impl));
    }

    @Override
    public SignaturePresenter get() {
        // Delegates, passing a freshly requested impl.
        return provide(module, implProvider.get());
    }
}
