/*
 * Provides a ListUserManualInteractor: get() takes a ListUserManualInteractorImpl from
 * implProvider and runs it through UserManualModule.bindListUserManualInteractor. Both
 * collaborators are final fields given to the constructor, so they cannot be swapped after the
 * factory is created.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.ListUserManualInteractorImpl;

/**
 * Provides ListUserManualInteractor through UserManualModule.bindListUserManualInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class ListUserManualInteractorFactory implements Factory<ListUserManualInteractor> {

    private final UserManualModule module;
    private final Provider<ListUserManualInteractorImpl> implProvider;

    public ListUserManualInteractorFactory(UserManualModule module, Provider<ListUserManualInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static ListUserManualInteractorFactory create(UserManualModule module, Provider<ListUserManualInteractorImpl> implProvider) {
        return new ListUserManualInteractorFactory(module, implProvider);
    }

    /**
     * Static entry point for binding an existing impl. If the module returns null,
     * checkNotNullFromProvides throws a NullPointerException, so a non-null value is the only
     * thing that can leave this method.
     */
    public static ListUserManualInteractor provide(UserManualModule module, ListUserManualInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindListUserManualInteractor(impl));
    }

    @Override
    public ListUserManualInteractor get() {
        // Delegates to the static provide, passing a freshly requested impl.
        return provide(module, implProvider.get());
    }
}
