/*
 * Builds RecorderUploadPresenterImpl objects for Dagger from a RecordingUploadInteractorBuilder
 * provider and an UpdateTaskQueueInteractor provider. get() resolves both, the builder first, and
 * passes them through newInstance() to the presenter constructor.
 */
package com.garmevex.dictate.rules.presenter.home;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder;

import dagger.internal.Factory;

public final class RecorderUploadPresenterImpl_Factory implements Factory<RecorderUploadPresenterImpl> {
  /**
   * Both providers are stored unchanged and resolved only in get(), so constructing the factory
   * creates neither dependency.
   */
  private final Provider<RecordingUploadInteractorBuilder> uploaderInteractorBuilderProvider;

  private final Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider;

  public RecorderUploadPresenterImpl_Factory(
      Provider<RecordingUploadInteractorBuilder> uploaderInteractorBuilderProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider) {
    this.uploaderInteractorBuilderProvider = uploaderInteractorBuilderProvider;
    this.updateTaskQueueInteractorProvider = updateTaskQueueInteractorProvider;
  }

  @Override
  public RecorderUploadPresenterImpl get() {
    // Returns a new presenter on each call, and the providers passed in decide whether the builder
    // or the queue interactor is shared across presenters.
    return newInstance(uploaderInteractorBuilderProvider.get(), updateTaskQueueInteractorProvider.get());
  }

  public static RecorderUploadPresenterImpl_Factory create(
      Provider<RecordingUploadInteractorBuilder> uploaderInteractorBuilderProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider) {
    return new RecorderUploadPresenterImpl_Factory(uploaderInteractorBuilderProvider, updateTaskQueueInteractorProvider);
  }

  /**
   * A direct construction path that takes existing dependencies and makes no provider calls.
   */
  public static RecorderUploadPresenterImpl newInstance(
      RecordingUploadInteractorBuilder uploaderInteractorBuilder,
      UpdateTaskQueueInteractor updateTaskQueueInteractor) {
    return new RecorderUploadPresenterImpl(uploaderInteractorBuilder, updateTaskQueueInteractor);
  }
}
