/*
 * Supplies TaskAttachmentUploadPresenterImpl instances through the Factory interface, which the
 * dependency graph can use as a Provider. The upload interactor supplier sits in a final field and
 * is read only when get() runs, so building the factory, directly or through create, asks for no
 * interactor at all.
 */
package com.garmevex.dictate.rules.presenter.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.TaskAttachmentUploadInteractor;

import dagger.internal.Factory;

public final class TaskAttachmentUploadPresenterImpl_Factory
    implements Factory<TaskAttachmentUploadPresenterImpl> {
  private final Provider<TaskAttachmentUploadInteractor> taskAttachmentUploadInteractorProvider;

  public TaskAttachmentUploadPresenterImpl_Factory(
      Provider<TaskAttachmentUploadInteractor> taskAttachmentUploadInteractorProvider) {
    this.taskAttachmentUploadInteractorProvider = taskAttachmentUploadInteractorProvider;
  }

  @Override
  public TaskAttachmentUploadPresenterImpl get() {
    // Nothing checks for null here, so a factory built with a null supplier fails with a
    // NullPointerException on this line rather than at construction.
    return newInstance(taskAttachmentUploadInteractorProvider.get());
  }

  public static TaskAttachmentUploadPresenterImpl_Factory create(
      Provider<TaskAttachmentUploadInteractor> taskAttachmentUploadInteractorProvider) {
    return new TaskAttachmentUploadPresenterImpl_Factory(
        taskAttachmentUploadInteractorProvider);
  }

  public static TaskAttachmentUploadPresenterImpl newInstance(
      TaskAttachmentUploadInteractor taskAttachmentUploadInteractor) {
    return new TaskAttachmentUploadPresenterImpl(taskAttachmentUploadInteractor);
  }
}
