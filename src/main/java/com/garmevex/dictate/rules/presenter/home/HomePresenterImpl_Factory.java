/*
 * Builds HomePresenterImpl objects for Dagger from four providers: SyncInteractor,
 * CheckInvalidUploadInteractor, InvalidateUserInteractor and RecordingMixerInteractorBuilder.
 * create() and the constructor only store the providers. get() resolves each one and forwards the
 * results in declaration order through newInstance() to the presenter constructor.
 */
package com.garmevex.dictate.rules.presenter.home;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.sync.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.sync.SyncInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractor;

import dagger.internal.Factory;

public final class HomePresenterImpl_Factory implements Factory<HomePresenterImpl> {
  /**
   * All four provider fields stay fixed after construction and are not resolved until get() runs,
   * so creating the factory creates no dependency.
   */
  private final Provider<SyncInteractor> syncInteractorProvider;

  private final Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider;

  private final Provider<InvalidateUserInteractor> invalidateUserInteractorProvider;

  private final Provider<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider;

  public HomePresenterImpl_Factory(Provider<SyncInteractor> syncInteractorProvider,
      Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider) {
    this.syncInteractorProvider = syncInteractorProvider;
    this.checkInvalidUploadInteractorProvider = checkInvalidUploadInteractorProvider;
    this.invalidateUserInteractorProvider = invalidateUserInteractorProvider;
    this.mixerInteractorBuilderProvider = mixerInteractorBuilderProvider;
  }

  @Override
  public HomePresenterImpl get() {
    // Providers are queried in argument order, sync first and mixer builder last. If one throws,
    // the later providers are not asked and no presenter is returned. Each successful call gives a
    // separate presenter.
    return newInstance(syncInteractorProvider.get(), checkInvalidUploadInteractorProvider.get(), invalidateUserInteractorProvider.get(), mixerInteractorBuilderProvider.get());
  }

  public static HomePresenterImpl_Factory create(
      Provider<SyncInteractor> syncInteractorProvider,
      Provider<CheckInvalidUploadInteractor> checkInvalidUploadInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> mixerInteractorBuilderProvider) {
    return new HomePresenterImpl_Factory(syncInteractorProvider, checkInvalidUploadInteractorProvider, invalidateUserInteractorProvider, mixerInteractorBuilderProvider);
  }

  /**
   * Constructs the presenter straight from dependencies that already exist, with no provider calls
   * and no null checks.
   */
  public static HomePresenterImpl newInstance(SyncInteractor syncInteractor,
      CheckInvalidUploadInteractor checkInvalidUploadInteractor,
      InvalidateUserInteractor invalidateUserInteractor,
      RecordingMixerInteractorBuilder mixerInteractorBuilder) {
    return new HomePresenterImpl(syncInteractor, checkInvalidUploadInteractor, invalidateUserInteractor, mixerInteractorBuilder);
  }
}
