/*
 * Hands out a UserManualPresenter made by UserManualModule.bindUserManualPresenter from a
 * UserManualPresenterImpl that implProvider supplies. The module instance is shared by all get()
 * calls, because it is stored once as a final field.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.settings.UserManualPresenter;
import com.garmevex.dictate.rules.presenter.settings.UserManualPresenterImpl;

/**
 * Provides UserManualPresenter through UserManualModule.bindUserManualPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class UserManualPresenterFactory implements Factory<UserManualPresenter> {

    private final UserManualModule module;
    private final Provider<UserManualPresenterImpl> implProvider;

    public UserManualPresenterFactory(UserManualModule module, Provider<UserManualPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    /**
     * Builds a factory from the same two arguments the constructor takes.
     */
    public static UserManualPresenterFactory create(UserManualModule module, Provider<UserManualPresenterImpl> implProvider) {
        return new UserManualPresenterFactory(module, implProvider);
    }

    /**
     * If bindUserManualPresenter returns null, checkNotNullFromProvides throws a
     * NullPointerException instead of returning null.
     */
    public static UserManualPresenter provide(UserManualModule module, UserManualPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindUserManualPresenter(impl));
    }

    @Override
    public UserManualPresenter get() {
        // Sends every request through provide, with a new call to the provider.
        return provide(module, implProvider.get());
    }
}
