/*
 * Supplies TaskNotesPresenterImpl instances by combining a TaskNotesInteractor and an
 * AddTaskNotesInteractor, each taken from a supplier stored at construction. get() resolves both
 * and delegates to newInstance, which can also be called directly with ready interactors.
 */
package com.garmevex.dictate.rules.presenter.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.AddTaskNotesInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.TaskNotesInteractor;

import dagger.internal.Factory;

public final class TaskNotesPresenterImpl_Factory implements Factory<TaskNotesPresenterImpl> {
  private final Provider<TaskNotesInteractor> taskNotesInteractorProvider;

  private final Provider<AddTaskNotesInteractor> addTaskNotesInteractorProvider;

  public TaskNotesPresenterImpl_Factory(
      Provider<TaskNotesInteractor> taskNotesInteractorProvider,
      Provider<AddTaskNotesInteractor> addTaskNotesInteractorProvider) {
    this.taskNotesInteractorProvider = taskNotesInteractorProvider;
    this.addTaskNotesInteractorProvider = addTaskNotesInteractorProvider;
  }

  @Override
  public TaskNotesPresenterImpl get() {
    // Both suppliers are read on each call, left to right. Nothing is cached here, so two get()
    // calls yield two distinct presenter objects.
    return newInstance(taskNotesInteractorProvider.get(), addTaskNotesInteractorProvider.get());
  }

  /**
   * create mirrors the public constructor and performs no validation, so null suppliers are
   * accepted here and only fail later in get().
   */
  public static TaskNotesPresenterImpl_Factory create(
      Provider<TaskNotesInteractor> taskNotesInteractorProvider,
      Provider<AddTaskNotesInteractor> addTaskNotesInteractorProvider) {
    return new TaskNotesPresenterImpl_Factory(taskNotesInteractorProvider,
        addTaskNotesInteractorProvider);
  }

  public static TaskNotesPresenterImpl newInstance(TaskNotesInteractor taskNotesInteractor,
      AddTaskNotesInteractor addTaskNotesInteractor) {
    return new TaskNotesPresenterImpl(taskNotesInteractor, addTaskNotesInteractor);
  }
}
