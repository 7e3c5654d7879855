/*
 * Assembles TaskAttachmentsPresenterImpl from four interactor suppliers kept in final fields that
 * the constructor sets once. The public constructor and create are equivalent ways to build the
 * factory. get() pulls one interactor from each supplier and passes them to newInstance, whose
 * parameter order mirrors the presenter constructor. No supplier is consulted until get() is
 * called.
 */
package com.garmevex.dictate.rules.presenter.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DownloadTaskAttachmentInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentsInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.ToggleIncludeTaskAttachmentInteractor;

import dagger.internal.Factory;

public final class TaskAttachmentsPresenterImpl_Factory
    implements Factory<TaskAttachmentsPresenterImpl> {
  private final Provider<TaskAttachmentsInteractor> taskAttachmentsInteractorProvider;

  private final Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeTaskAttachmentInteractorProvider;

  private final Provider<DeleteTaskAttachmentInteractor> deleteTaskAttachmentInteractorProvider;

  private final Provider<DownloadTaskAttachmentInteractor> downloadTaskAttachmentInteractorProvider;

  /**
   * The four suppliers have distinct generic types, so passing two of them in swapped positions is
   * rejected at compile time rather than wiring the wrong interactor.
   */
  public TaskAttachmentsPresenterImpl_Factory(
      Provider<TaskAttachmentsInteractor> taskAttachmentsInteractorProvider,
      Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeTaskAttachmentInteractorProvider,
      Provider<DeleteTaskAttachmentInteractor> deleteTaskAttachmentInteractorProvider,
      Provider<DownloadTaskAttachmentInteractor> downloadTaskAttachmentInteractorProvider) {
    this.taskAttachmentsInteractorProvider = taskAttachmentsInteractorProvider;
    this.toggleIncludeTaskAttachmentInteractorProvider = toggleIncludeTaskAttachmentInteractorProvider;
    this.deleteTaskAttachmentInteractorProvider = deleteTaskAttachmentInteractorProvider;
    this.downloadTaskAttachmentInteractorProvider = downloadTaskAttachmentInteractorProvider;
  }

  @Override
  public TaskAttachmentsPresenterImpl get() {
    // Java evaluates arguments left to right, so the suppliers are queried in the order
    // attachments, toggle, delete, download. If the third supplier throws, the first two
    // interactors have already been obtained, go unused, and no presenter is built.
    return newInstance(taskAttachmentsInteractorProvider.get(),
        toggleIncludeTaskAttachmentInteractorProvider.get(),
        deleteTaskAttachmentInteractorProvider.get(),
        downloadTaskAttachmentInteractorProvider.get());
  }

  public static TaskAttachmentsPresenterImpl_Factory create(
      Provider<TaskAttachmentsInteractor> taskAttachmentsInteractorProvider,
      Provider<ToggleIncludeTaskAttachmentInteractor> toggleIncludeTaskAttachmentInteractorProvider,
      Provider<DeleteTaskAttachmentInteractor> deleteTaskAttachmentInteractorProvider,
      Provider<DownloadTaskAttachmentInteractor> downloadTaskAttachmentInteractorProvider) {
    return new TaskAttachmentsPresenterImpl_Factory(taskAttachmentsInteractorProvider,
        toggleIncludeTaskAttachmentInteractorProvider,
        deleteTaskAttachmentInteractorProvider,
        downloadTaskAttachmentInteractorProvider);
  }

  /**
   * Taking finished interactors instead of suppliers, this method lets a caller build the
   * presenter without any factory instance; it forwards the four arguments unchanged and in the
   * same order to the constructor.
   */
  public static TaskAttachmentsPresenterImpl newInstance(
      TaskAttachmentsInteractor taskAttachmentsInteractor,
      ToggleIncludeTaskAttachmentInteractor toggleIncludeTaskAttachmentInteractor,
      DeleteTaskAttachmentInteractor deleteTaskAttachmentInteractor,
      DownloadTaskAttachmentInteractor downloadTaskAttachmentInteractor) {
    return new TaskAttachmentsPresenterImpl(taskAttachmentsInteractor,
        toggleIncludeTaskAttachmentInteractor,
        deleteTaskAttachmentInteractor, downloadTaskAttachmentInteractor);
  }
}
