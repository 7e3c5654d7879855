package com.garmevex.dictate.rules.presenter.home;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.task.PlaybackInteractor;

import p9.b_2;

/**
 * Supplies PlaybackPresenterImpl. It holds no state beyond the final source reference.
 */
public final class PlaybackPresenterImpl_Factory implements b_2<PlaybackPresenterImpl> {
  private final a_2<PlaybackInteractor> playbackInteractorProvider;

  public PlaybackPresenterImpl_Factory(a_2<PlaybackInteractor> playbackInteractorProvider) {
    this.playbackInteractorProvider = playbackInteractorProvider;
  }

  @Override
  public PlaybackPresenterImpl get() {
    // Each call fetches the interactor and wraps it in a new presenter.
    return newInstance(playbackInteractorProvider.get());
  }

  public static PlaybackPresenterImpl_Factory create(
      a_2<PlaybackInteractor> playbackInteractorProvider) {
    return new PlaybackPresenterImpl_Factory(playbackInteractorProvider);
  }

  public static PlaybackPresenterImpl newInstance(PlaybackInteractor playbackInteractor) {
    return new PlaybackPresenterImpl(playbackInteractor);
  }
}
