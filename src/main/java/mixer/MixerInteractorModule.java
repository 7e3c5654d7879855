/*
 * Wraps a MixerModule and two providers as a Dagger Factory. The constructor or create only stores
 * them, get() resolves a runner and a main-thread poster, and provide hands both to the module.
 * Since MixerModule builds a new RecordingMixerInteractorBuilderImpl on every call, each get()
 * returns a fresh builder.
 */
package mixer;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;

import taskexecutor.InteractorRunner;
import taskexecutor.TaskPoster;

/**
 * Provides RecordingMixerInteractorBuilder through MixerModule.getRecordingMixerInteractor; get()
 * caches nothing, so each call asks both providers again.
 */
public final class MixerInteractorModule implements Factory<RecordingMixerInteractorBuilder> {

    private final MixerModule module;
    private final Provider<InteractorRunner> interactorExecutorProvider;
    private final Provider<TaskPoster> mainThreadProvider;

    /**
     * No null checks here; a null module or provider only fails once get() is called.
     */
    public MixerInteractorModule(MixerModule module, Provider<InteractorRunner> interactorExecutorProvider,
            Provider<TaskPoster> mainThreadProvider) {
        this.module = module;
        this.interactorExecutorProvider = interactorExecutorProvider;
        this.mainThreadProvider = mainThreadProvider;
    }

    public static MixerInteractorModule create(MixerModule module, Provider<InteractorRunner> interactorExecutorProvider,
            Provider<TaskPoster> mainThreadProvider) {
        return new MixerInteractorModule(module, interactorExecutorProvider, mainThreadProvider);
    }

    /**
     * Static so callers that already hold a runner and a poster can build the builder without a
     * factory instance.
     */
    public static RecordingMixerInteractorBuilder provide(MixerModule module, InteractorRunner interactorExecutor,
            TaskPoster mainThread) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null, so
        // provide never hands out null.
        return Preconditions.checkNotNullFromProvides(module.getRecordingMixerInteractor(interactorExecutor, mainThread));
    }

    @Override
    public RecordingMixerInteractorBuilder get() {
        return provide(module, interactorExecutorProvider.get(), mainThreadProvider.get());
    }
}
