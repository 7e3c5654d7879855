/*
 * Supplies a SimpleUploadInteractor. get() takes a SimpleUploadInteractorImpl from implProvider
 * and passes it through RecorderUploadModule.bindSimpleUploadInteractor, which returns it
 * unchanged as the interface.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractorImpl;

public final class SimpleUploadInteractorFactory implements Factory<SimpleUploadInteractor> {

    /**
     * The same RecorderUploadModule class also backs the presenter, builder and task-queue
     * factories.
     */
    private final RecorderUploadModule module;
    private final Provider<SimpleUploadInteractorImpl> implProvider;

    public SimpleUploadInteractorFactory(RecorderUploadModule module, Provider<SimpleUploadInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static SimpleUploadInteractorFactory create(RecorderUploadModule module, Provider<SimpleUploadInteractorImpl> implProvider) {
        return new SimpleUploadInteractorFactory(module, implProvider);
    }

    public static SimpleUploadInteractor provide(RecorderUploadModule module, SimpleUploadInteractorImpl impl) {
        // A null result from the module method becomes a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(module.bindSimpleUploadInteractor(impl));
    }

    @Override
    public SimpleUploadInteractor get() {
        // No caching: there is one provider lookup per call.
        return provide(module, implProvider.get());
    }
}
