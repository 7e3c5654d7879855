/*
 * Dagger factory binding RejectTaskInteractor through ApiModule. get() asks implProvider for a
 * RejectTaskInteractorImpl and passes it to the static provide. Generated code can also call
 * provide directly with an instance it already has.
 */
package app.injection;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractorImpl;

public final class RejectTaskInteractorFactory implements Factory<RejectTaskInteractor> {

    private final ApiModule module;
    private final Provider<RejectTaskInteractorImpl> implProvider;

    public RejectTaskInteractorFactory(ApiModule module, Provider<RejectTaskInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RejectTaskInteractorFactory create(ApiModule module, Provider<RejectTaskInteractorImpl> implProvider) {
        return new RejectTaskInteractorFactory(module, implProvider);
    }

    public static RejectTaskInteractor provide(ApiModule module, RejectTaskInteractorImpl impl) {
        // checkNotNullFromProvides throws when bindRejectTaskInteractor yields null, so this
        // binding is never null.
        return Preconditions.checkNotNullFromProvides(module.bindRejectTaskInteractor(impl));
    }

    @Override
    public RejectTaskInteractor get() {
        return provide(module, implProvider.get());
    }
}
