/*
 * Provides PlaybackInteractor for Dagger. get() takes a PlaybackInteractorImpl from implProvider
 * and returns what PlaybackModule makes of it, never null.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractorImpl;

/**
 * Provides PlaybackInteractor through PlaybackModule.providePlaybackInteractor; get() caches
 * nothing, so each call asks implProvider again.
 */
public final class PlaybackInteractorFactory implements Factory<PlaybackInteractor> {

    private final PlaybackModule module;
    /**
     * Not read until get(), so constructing the factory creates no impl.
     */
    private final Provider<PlaybackInteractorImpl> implProvider;

    public PlaybackInteractorFactory(PlaybackModule module, Provider<PlaybackInteractorImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static PlaybackInteractorFactory create(PlaybackModule module, Provider<PlaybackInteractorImpl> implProvider) {
        return new PlaybackInteractorFactory(module, implProvider);
    }

    public static PlaybackInteractor provide(PlaybackModule module, PlaybackInteractorImpl impl) {
        // Static and needs no factory instance; a null from providePlaybackInteractor becomes a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.providePlaybackInteractor(impl));
    }

    @Override
    public PlaybackInteractor get() {
        // Any sharing of instances between calls comes from implProvider or the module.
        return provide(module, implProvider.get());
    }
}
