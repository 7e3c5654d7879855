package com.garmevex.dictate.rules.presenter.recorder;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractor;

import p9.b_2;

/**
 * Builds RecorderTaskAttachmentsPresenterImpl from a single attachments interactor source.
 */
public final class RecorderTaskAttachmentsPresenterImpl_Factory implements b_2<RecorderTaskAttachmentsPresenterImpl> {
  private final a_2<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider;

  public RecorderTaskAttachmentsPresenterImpl_Factory(
      a_2<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider) {
    this.taskQueueAttachmentsInteractorProvider = taskQueueAttachmentsInteractorProvider;
  }

  @Override
  public RecorderTaskAttachmentsPresenterImpl get() {
    // Fetches the interactor on every call and returns a new presenter each time.
    return new RecorderTaskAttachmentsPresenterImpl(taskQueueAttachmentsInteractorProvider.get());
  }

  public static RecorderTaskAttachmentsPresenterImpl_Factory create(
      a_2<TaskQueueAttachmentsInteractor> taskQueueAttachmentsInteractorProvider) {
    return new RecorderTaskAttachmentsPresenterImpl_Factory(taskQueueAttachmentsInteractorProvider);
  }

  /**
   * Builds a presenter directly and skips the source.
   */
  public static RecorderTaskAttachmentsPresenterImpl newInstance(
      TaskQueueAttachmentsInteractor taskQueueAttachmentsInteractor) {
    return new RecorderTaskAttachmentsPresenterImpl(taskQueueAttachmentsInteractor);
  }
}
