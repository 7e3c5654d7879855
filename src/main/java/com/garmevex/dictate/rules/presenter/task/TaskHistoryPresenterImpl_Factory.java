/*
 * Builds TaskHistoryPresenterImpl objects from two stored suppliers, one for TaskHistoryInteractor
 * and one for UpdateTaskPriorityInteractor. Construction only records the suppliers. get()
 * resolves both and passes them through newInstance to the presenter constructor, so no interactor
 * is requested until a presenter is needed.
 */
package com.garmevex.dictate.rules.presenter.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.TaskHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;

import dagger.internal.Factory;

public final class TaskHistoryPresenterImpl_Factory implements Factory<TaskHistoryPresenterImpl> {
  private final Provider<TaskHistoryInteractor> taskHistoryInteractorProvider;

  private final Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  public TaskHistoryPresenterImpl_Factory(
      Provider<TaskHistoryInteractor> taskHistoryInteractorProvider,
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider) {
    this.taskHistoryInteractorProvider = taskHistoryInteractorProvider;
    this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
  }

  @Override
  public TaskHistoryPresenterImpl get() {
    // The history interactor is fetched before the priority interactor, and if the first fetch
    // throws, the second supplier is never called.
    return newInstance(taskHistoryInteractorProvider.get(),
        updateTaskPriorityInteractorProvider.get());
  }

  public static TaskHistoryPresenterImpl_Factory create(
      Provider<TaskHistoryInteractor> taskHistoryInteractorProvider,
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider) {
    return new TaskHistoryPresenterImpl_Factory(taskHistoryInteractorProvider,
        updateTaskPriorityInteractorProvider);
  }

  /**
   * Parameter order here must match the presenter constructor. Because the two types differ, a
   * swap would not compile.
   */
  public static TaskHistoryPresenterImpl newInstance(
      TaskHistoryInteractor taskHistoryInteractor,
      UpdateTaskPriorityInteractor updateTaskPriorityInteractor) {
    return new TaskHistoryPresenterImpl(taskHistoryInteractor,
        updateTaskPriorityInteractor);
  }
}
