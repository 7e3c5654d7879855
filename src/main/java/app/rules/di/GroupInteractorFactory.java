/*
 * Builds the GroupInteractor binding: get() takes a GroupInteractorImpl from implProvider, passes
 * it to GroupModule.bindGroupInteractor and returns the result once it has been checked for null.
 * The stored module and provider are never reassigned, because both fields are final.
 */
package app.rules.di;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractor;
import com.garmevex.dictate.rules.domain.interactor.settings.GroupInteractorImpl;

/**
 * Provides GroupInteractor through GroupModule.bindGroupInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class GroupInteractorFactory implements Factory<GroupInteractor> {

    private final GroupModule module;
    private final Provider<GroupInteractorImpl> implProvider;

    public GroupInteractorFactory(GroupModule module, Provider<GroupInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static GroupInteractorFactory create(GroupModule module, Provider<GroupInteractorImpl> implProvider) {
        return new GroupInteractorFactory(module, implProvider);
    }

    /**
     * Any null from the module method ends in a NullPointerException thrown by
     * checkNotNullFromProvides.
     */
    public static GroupInteractor provide(GroupModule module, GroupInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindGroupInteractor(impl));
    }

    @Override
    public GroupInteractor get() {
        // The same static path as provide, so both ways of getting a GroupInteractor behave alike.
        return provide(module, implProvider.get());
    }
}
