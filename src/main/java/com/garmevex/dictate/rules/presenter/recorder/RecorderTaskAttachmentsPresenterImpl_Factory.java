/*
 * Supplies RecorderTaskAttachmentsPresenterImpl objects that depend on one task-queue attachments
 * interactor, taken from a stored provider when get runs or passed directly to newInstance.
 */
package com.garmevex.dictate.rules.presenter.recorder;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractor;

import dagger.internal.Factory;

public final class RecorderTaskAttachmentsPresenterImpl_Factory implements Factory<RecorderTaskAttachmentsPresenterImpl> {
  private final Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider;

  public RecorderTaskAttachmentsPresenterImpl_Factory(
      Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider) {
    this.taskQueueAttachmentsInteractorProvider = taskQueueAttachmentsInteractorProvider;
  }

  @Override
  public RecorderTaskAttachmentsPresenterImpl get() {
    // The provider is asked on every call and a new presenter is built each time, because the
    // factory keeps no instance of its own.
    return new RecorderTaskAttachmentsPresenterImpl(taskQueueAttachmentsInteractorProvider.get());
  }

  public static RecorderTaskAttachmentsPresenterImpl_Factory create(
      Provider<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider) {
    return new RecorderTaskAttachmentsPresenterImpl_Factory(taskQueueAttachmentsInteractorProvider);
  }

  /**
   * Skips the provider and wraps the given interactor as it is.
   */
  public static RecorderTaskAttachmentsPresenterImpl newInstance(
      TaskQueueAttachmentsInteractor taskQueueAttachmentsInteractor) {
    return new RecorderTaskAttachmentsPresenterImpl(taskQueueAttachmentsInteractor);
  }
}
