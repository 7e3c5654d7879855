/*
 * Supplies PlaybackPresenterImpl objects for Dagger, each built around a PlaybackInteractor taken
 * from the provider stored at construction.
 */
package com.garmevex.dictate.rules.presenter.home;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractor;

import dagger.internal.Factory;

public final class PlaybackPresenterImpl_Factory implements Factory<PlaybackPresenterImpl> {
  private final Provider<PlaybackInteractor> playbackInteractorProvider;

  public PlaybackPresenterImpl_Factory(Provider<PlaybackInteractor> playbackInteractorProvider) {
    this.playbackInteractorProvider = playbackInteractorProvider;
  }

  @Override
  public PlaybackPresenterImpl get() {
    // Resolves the provider on each call and returns a new presenter, so any sharing of the
    // interactor depends on the provider.
    return newInstance(playbackInteractorProvider.get());
  }

  public static PlaybackPresenterImpl_Factory create(
      Provider<PlaybackInteractor> playbackInteractorProvider) {
    return new PlaybackPresenterImpl_Factory(playbackInteractorProvider);
  }

  /**
   * Bypasses the provider, for callers that already hold an interactor.
   */
  public static PlaybackPresenterImpl newInstance(PlaybackInteractor playbackInteractor) {
    return new PlaybackPresenterImpl(playbackInteractor);
  }
}
