/*
 * Produces TaskDetailPresenterImpl objects from three stored interactor suppliers for the detail,
 * update and send-back interactors. The public constructor or the static create method builds the
 * factory. get() then resolves one interactor from each supplier and forwards them, in constructor
 * order, to newInstance.
 */
package com.garmevex.dictate.rules.presenter.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.SendBackTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskDetailInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;

import dagger.internal.Factory;

public final class TaskDetailPresenterImpl_Factory implements Factory<TaskDetailPresenterImpl> {
  private final Provider<TaskDetailInteractor> taskDetailInteractorProvider;

  private final Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

  private final Provider<SendBackTaskInteractor> sendBackTaskInteractorProvider;

  public TaskDetailPresenterImpl_Factory(
      Provider<TaskDetailInteractor> taskDetailInteractorProvider,
      Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<SendBackTaskInteractor> sendBackTaskInteractorProvider) {
    this.taskDetailInteractorProvider = taskDetailInteractorProvider;
    this.updateTaskInteractorProvider = updateTaskInteractorProvider;
    this.sendBackTaskInteractorProvider = sendBackTaskInteractorProvider;
  }

  @Override
  public TaskDetailPresenterImpl get() {
    // Arguments are evaluated left to right, so the detail supplier is asked first and the
    // send-back supplier last. A failure in any supplier propagates out of get() before the
    // presenter constructor runs.
    return newInstance(taskDetailInteractorProvider.get(), updateTaskInteractorProvider.get(),
        sendBackTaskInteractorProvider.get());
  }

  public static TaskDetailPresenterImpl_Factory create(
      Provider<TaskDetailInteractor> taskDetailInteractorProvider,
      Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<SendBackTaskInteractor> sendBackTaskInteractorProvider) {
    return new TaskDetailPresenterImpl_Factory(taskDetailInteractorProvider,
        updateTaskInteractorProvider,
        sendBackTaskInteractorProvider);
  }

  /**
   * Taking interactors rather than suppliers, this method lets a caller build the presenter
   * without a factory instance.
   */
  public static TaskDetailPresenterImpl newInstance(TaskDetailInteractor taskDetailInteractor,
      UpdateTaskInteractor updateTaskInteractor,
      SendBackTaskInteractor sendBackTaskInteractor) {
    return new TaskDetailPresenterImpl(taskDetailInteractor, updateTaskInteractor,
        sendBackTaskInteractor);
  }
}
