/*
 * Creates TaskEditorPresenterImpl instances on demand from a single TaskEditorInteractor supplier
 * held by the factory.
 */
package com.garmevex.dictate.rules.presenter.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.TaskEditorInteractor;

import dagger.internal.Factory;

public final class TaskEditorPresenterImpl_Factory implements Factory<TaskEditorPresenterImpl> {
  private final Provider<TaskEditorInteractor> taskEditorInteractorProvider;

  public TaskEditorPresenterImpl_Factory(
      Provider<TaskEditorInteractor> taskEditorInteractorProvider) {
    this.taskEditorInteractorProvider = taskEditorInteractorProvider;
  }

  @Override
  public TaskEditorPresenterImpl get() {
    // The supplier is consulted on every get(), so each returned presenter wraps whatever
    // interactor the supplier yields at that call, whether shared or fresh.
    return newInstance(taskEditorInteractorProvider.get());
  }

  public static TaskEditorPresenterImpl_Factory create(
      Provider<TaskEditorInteractor> taskEditorInteractorProvider) {
    return new TaskEditorPresenterImpl_Factory(taskEditorInteractorProvider);
  }

  /**
   * Usable without a factory when an interactor is already at hand.
   */
  public static TaskEditorPresenterImpl newInstance(
      TaskEditorInteractor taskEditorInteractor) {
    return new TaskEditorPresenterImpl(taskEditorInteractor);
  }
}
