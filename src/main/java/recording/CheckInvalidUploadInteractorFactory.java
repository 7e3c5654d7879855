/*
 * Turns a CheckInvalidUploadInteractorImpl into the CheckInvalidUploadInteractor interface for
 * injection. The constructor or create stores an UploaderModule and a provider. Each get() fetches
 * the Impl and passes it through the module's bind method, which returns it unchanged.
 */
package recording;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractorImpl;

/**
 * Provides CheckInvalidUploadInteractor through UploaderModule.bindCheckInvalidUploadInteractor;
 * get() caches nothing, so each call asks implProvider again.
 */
public final class CheckInvalidUploadInteractorFactory implements Factory<CheckInvalidUploadInteractor> {

    private final UploaderModule module;
    private final Provider<CheckInvalidUploadInteractorImpl> implProvider;

    public CheckInvalidUploadInteractorFactory(UploaderModule module, Provider<CheckInvalidUploadInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static CheckInvalidUploadInteractorFactory create(UploaderModule module, Provider<CheckInvalidUploadInteractorImpl> implProvider) {
        return new CheckInvalidUploadInteractorFactory(module, implProvider);
    }

    /**
     * Static, so a caller already holding an Impl can bind it without a factory object.
     */
    public static CheckInvalidUploadInteractor provide(UploaderModule module, CheckInvalidUploadInteractorImpl impl) {
        // A null coming back from the module is turned into a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(module.bindCheckInvalidUploadInteractor(impl));
    }

    @Override
    public CheckInvalidUploadInteractor get() {
        return provide(module, implProvider.get());
    }
}
