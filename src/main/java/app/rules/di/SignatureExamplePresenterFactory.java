/*
 * Supplies SignatureExamplePresenter by passing a SignatureExamplePresenterImpl from implProvider
 * to SignatureModule.bindSignatureExamplePresenter. The module and the provider are final and
 * stored by the constructor, and get() always goes through the static provide, so both ways of
 * binding apply the same null check.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter;
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenterImpl;

/**
 * Provides SignatureExamplePresenter through SignatureModule.bindSignatureExamplePresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class SignatureExamplePresenterFactory implements Factory<SignatureExamplePresenter> {

    private final SignatureModule module;
    private final Provider<SignatureExamplePresenterImpl> implProvider;

    public SignatureExamplePresenterFactory(SignatureModule module, Provider<SignatureExamplePresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SignatureExamplePresenterFactory create(SignatureModule module, Provider<SignatureExamplePresenterImpl> implProvider) {
        return new SignatureExamplePresenterFactory(module, implProvider);
    }

    /**
     * Static binding for an impl the caller already has. checkNotNullFromProvides throws a
     * NullPointerException if the module method returns null.
     */
    public static SignatureExamplePresenter provide(SignatureModule module, SignatureExamplePresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindSignatureExamplePresenter(impl));
    }

    @Override
    public SignatureExamplePresenter get() {
        // The provider is called once per get(), before the module method.
        return provide(module, implProvider.get());
    }
}
