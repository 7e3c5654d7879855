/*
 * Supplies the SendBackTaskInteractor binding: get() pulls a SendBackTaskInteractorImpl from
 * implProvider and hands it to SendBackTaskModule.provideSendBackTaskInteractor through the static
 * provide(). A null from the module method is turned into an exception, so dependents get either a
 * value or a failure.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractorImpl;

/**
 * Provides SendBackTaskInteractor through SendBackTaskModule.provideSendBackTaskInteractor; get() caches nothing, so each call asks implProvider again.
 */
public final class SendBackTaskInteractorFactory implements Factory<SendBackTaskInteractor> {

    /**
     * Shared by every get() call; the factory does not replace it after construction.
     */
    private final SendBackTaskModule module;
    private final Provider<SendBackTaskInteractorImpl> implProvider;

    /**
     * No null checks here; a null module or provider fails on the first get().
     */
    public SendBackTaskInteractorFactory(SendBackTaskModule module, Provider<SendBackTaskInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SendBackTaskInteractorFactory create(SendBackTaskModule module, Provider<SendBackTaskInteractorImpl> implProvider) {
        return new SendBackTaskInteractorFactory(module, implProvider);
    }

    /**
     * Lets a caller that already holds an impl skip the Provider; checkNotNullFromProvides throws
     * NullPointerException on a null module result.
     */
    public static SendBackTaskInteractor provide(SendBackTaskModule module, SendBackTaskInteractorImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.provideSendBackTaskInteractor(impl));
    }

    @Override
    public SendBackTaskInteractor get() {
        // One provider lookup and one module call per invocation, in that order.
        return provide(module, implProvider.get());
    }
}
