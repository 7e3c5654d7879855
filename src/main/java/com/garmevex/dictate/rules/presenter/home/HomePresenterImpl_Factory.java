package com.garmevex.dictate.rules.presenter.home;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractor;

import p9.b_2;

/**
 * Builds HomePresenterImpl from four sources. The mixer builder field is named
 * mixerInteractorBuilderProvider here but recordingMixerInteractorBuilderProvider in
 * DraftPresenterImpl_Factory, though both hold the same type.
 */
public final class HomePresenterImpl_Factory implements b_2<HomePresenterImpl> {
  private final a_2<SyncInteractor> syncInteractorProvider;

  private final a_2<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider;

  private final a_2<InvalidateUserInteractor> invalidateUserInteractorProvider;

  private final a_2<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider;

  public HomePresenterImpl_Factory(a_2<SyncInteractor> syncInteractorProvider,
      a_2<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider,
      a_2<InvalidateUserInteractor> invalidateUserInteractorProvider,
      a_2<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider) {
    this.syncInteractorProvider = syncInteractorProvider;
    this.checkInvalidUploadInteractorProvider = checkInvalidUploadInteractorProvider;
    this.invalidateUserInteractorProvider = invalidateUserInteractorProvider;
    this.mixerInteractorBuilderProvider = mixerInteractorBuilderProvider;
  }

  @Override
  public HomePresenterImpl get() {
    // All four sources are asked on every call, in declaration order, and each call yields a new
    // presenter. An exception from any source stops construction.
    return newInstance(syncInteractorProvider.get(), checkInvalidUploadInteractorProvider.get(), invalidateUserInteractorProvider.get(), mixerInteractorBuilderProvider.get());
  }

  public static HomePresenterImpl_Factory create(
      a_2<SyncInteractor> syncInteractorProvider,
      a_2<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider,
      a_2<InvalidateUserInteractor> invalidateUserInteractorProvider,
      a_2<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider) {
    return new HomePresenterImpl_Factory(syncInteractorProvider, checkInvalidUploadInteractorProvider, invalidateUserInteractorProvider, mixerInteractorBuilderProvider);
  }

  /**
   * Parameter order must follow the HomePresenterImpl constructor exactly.
   */
  public static HomePresenterImpl newInstance(SyncInteractor syncInteractor,
      CheckInvalidUploadInteractor checkInvalidUploadInteractor,
      InvalidateUserInteractor invalidateUserInteractor,
      RecordingMixerInteractorBuilder mixerInteractorBuilder) {
    return new HomePresenterImpl(syncInteractor, checkInvalidUploadInteractor, invalidateUserInteractor, mixerInteractorBuilder);
  }
}
