/*
 * Builds QueuePresenterImpl objects for Dagger from providers of UpdateTaskInteractor,
 * UpdateTaskPriorityInteractor and RejectTaskInteractor. The providers are captured once. get()
 * resolves all three on each call and hands them to newInstance(), which calls the presenter
 * constructor in the same order.
 */
package com.garmevex.dictate.rules.presenter.home;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;

import dagger.internal.Factory;

public final class QueuePresenterImpl_Factory implements Factory<QueuePresenterImpl> {
  /**
   * The provider fields are final and resolved only inside get(), so building the factory creates
   * no interactors.
   */
  private final Provider<UpdateTaskInteractor> updateTaskInteractorProvider;

  private final Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  private final Provider<RejectTaskInteractor> rejectTaskInteractorProvider;

  public QueuePresenterImpl_Factory(Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RejectTaskInteractor> rejectTaskInteractorProvider) {
    this.updateTaskInteractorProvider = updateTaskInteractorProvider;
    this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
    this.rejectTaskInteractorProvider = rejectTaskInteractorProvider;
  }

  @Override
  public QueuePresenterImpl get() {
    // Evaluation runs left to right: update, then priority, then reject. An exception from any
    // provider stops the call before a presenter exists. Every successful call returns a distinct
    // presenter.
    return newInstance(updateTaskInteractorProvider.get(), updateTaskPriorityInteractorProvider.get(), rejectTaskInteractorProvider.get());
  }

  public static QueuePresenterImpl_Factory create(
      Provider<UpdateTaskInteractor> updateTaskInteractorProvider,
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RejectTaskInteractor> rejectTaskInteractorProvider) {
    return new QueuePresenterImpl_Factory(updateTaskInteractorProvider, updateTaskPriorityInteractorProvider, rejectTaskInteractorProvider);
  }

  /**
   * Builds the presenter directly from dependencies that are ready, skipping the providers.
   */
  public static QueuePresenterImpl newInstance(UpdateTaskInteractor updateTaskInteractor,
      UpdateTaskPriorityInteractor updateTaskPriorityInteractor,
      RejectTaskInteractor rejectTaskInteractor) {
    return new QueuePresenterImpl(updateTaskInteractor, updateTaskPriorityInteractor, rejectTaskInteractor);
  }
}
