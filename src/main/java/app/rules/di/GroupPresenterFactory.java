/*
 * Produces a GroupPresenter by calling GroupModule.bindGroupPresenter with a GroupPresenterImpl
 * from implProvider. The static create and provide methods let callers build the factory, or bind
 * an impl they already have, without calling get().
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.settings.GroupPresenter;
import com.garmevex.dictate.rules.presenter.settings.GroupPresenterImpl;

/**
 * Provides GroupPresenter through GroupModule.bindGroupPresenter; get() caches nothing, so each call asks implProvider again.
 */
public final class GroupPresenterFactory implements Factory<GroupPresenter> {

    private final GroupModule module;
    private final Provider<GroupPresenterImpl> implProvider;

    public GroupPresenterFactory(GroupModule module, Provider<GroupPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static GroupPresenterFactory create(GroupModule module, Provider<GroupPresenterImpl> implProvider) {
        return new GroupPresenterFactory(module, implProvider);
    }

    /**
     * checkNotNullFromProvides passes a non-null result through unchanged. If the result is null,
     * it throws a NullPointerException.
     */
    public static GroupPresenter provide(GroupModule module, GroupPresenterImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindGroupPresenter(impl));
    }

    @Override
    public GroupPresenter get() {
        // Asks the provider first, then the module method, on every call.
        return provide(module, implProvider.get());
    }
}
