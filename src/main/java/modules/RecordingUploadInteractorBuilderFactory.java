/*
 * Supplies a RecordingUploadInteractorBuilder. get() takes a RecordingUploadInteractorBuilderImpl
 * from implProvider and hands it to RecorderUploadModule.bindRecordingUploadInteractorBuilder,
 * which returns it unchanged as the interface.
 */
package modules;

import javax.inject.Provider;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl;

public final class RecordingUploadInteractorBuilderFactory implements Factory<RecordingUploadInteractorBuilder> {

    private final RecorderUploadModule module;
    private final Provider<RecordingUploadInteractorBuilderImpl> implProvider;

    public RecordingUploadInteractorBuilderFactory(RecorderUploadModule module, Provider<RecordingUploadInteractorBuilderImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static RecordingUploadInteractorBuilderFactory create(RecorderUploadModule module, Provider<RecordingUploadInteractorBuilderImpl> implProvider) {
        return new RecordingUploadInteractorBuilderFactory(module, implProvider);
    }

    /**
     * Static, so a caller that already holds an Impl can bind it directly without building a
     * factory object.
     */
    public static RecordingUploadInteractorBuilder provide(RecorderUploadModule module, RecordingUploadInteractorBuilderImpl impl) {
        return Preconditions.checkNotNullFromProvides(module.bindRecordingUploadInteractorBuilder(impl));
    }

    @Override
    public RecordingUploadInteractorBuilder get() {
        // Nothing is cached: each call asks implProvider again, so whether callers share one
        // builder depends on that provider.
        return provide(module, implProvider.get());
    }
}
