/*
 * Produces a ContactMailPresenter by passing an implementation from implProvider through the
 * module's binding method, and fails if that method returns null.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter;
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenterImpl;

/**
 * Provides ContactMailPresenter through SignatureModule.bindContactMailPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class ContactMailPresenterFactory implements Factory<ContactMailPresenter> {

    /**
     * Both fields are fixed at construction; the factory holds no other state.
     */
    private final SignatureModule module;
    private final Provider<ContactMailPresenterImpl> implProvider;

    public ContactMailPresenterFactory(SignatureModule module, Provider<ContactMailPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * These static helpers let callers build a factory, or get one presenter, without holding an
     * instance.
     */
    public static ContactMailPresenterFactory create(SignatureModule module, Provider<ContactMailPresenterImpl> implProvider) {
        return new ContactMailPresenterFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides throws when the binding returns null, so a null presenter never
     * reaches callers.
     */
    public static ContactMailPresenter provide(SignatureModule module, ContactMailPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindContactMailPresenter(impl));
    }

    @Override
    public ContactMailPresenter get() {
        return provide(module, implProvider.get());
    }
}
