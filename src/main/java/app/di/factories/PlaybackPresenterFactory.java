/*
 * Produces PlaybackPresenter by resolving a PlaybackPresenterImpl and passing it through
 * PlaybackModule, with Dagger's null check on the way out.
 */
package app.di.factories;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.garmevex.dictate.rules.presenter.home.PlaybackPresenter;
import com.garmevex.dictate.rules.presenter.home.PlaybackPresenterImpl;

/**
 * Provides PlaybackPresenter through PlaybackModule.providePlaybackPresenter; get() caches
 * nothing, so each call asks implProvider again.
 */
public final class PlaybackPresenterFactory implements Factory<PlaybackPresenter> {

    /**
     * Fixed at construction and reused by every get().
     */
    private final PlaybackModule module;
    private final Provider<PlaybackPresenterImpl> implProvider;

    public PlaybackPresenterFactory(PlaybackModule module, Provider<PlaybackPresenterImpl> implProvider) {
        this.module = module;
        this.implProvider = implProvider;
    }

    public static PlaybackPresenterFactory create(PlaybackModule module, Provider<PlaybackPresenterImpl> implProvider) {
        return new PlaybackPresenterFactory(module, implProvider);
    }

    public static PlaybackPresenter provide(PlaybackModule module, PlaybackPresenterImpl impl) {
        // Throws NullPointerException if providePlaybackPresenter returns null, so a returned
        // presenter is never null.
        return Preconditions.checkNotNullFromProvides(module.providePlaybackPresenter(impl));
    }

    @Override
    public PlaybackPresenter get() {
        // Whether callers share one presenter depends on implProvider's scope and what the module
        // returns.
        return provide(module, implProvider.get());
    }
}
