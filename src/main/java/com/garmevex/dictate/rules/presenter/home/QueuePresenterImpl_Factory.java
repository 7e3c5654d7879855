package com.garmevex.dictate.rules.presenter.home;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.task.RejectTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;

import p9.b_2;

/**
 * Builds QueuePresenterImpl. UpdateTaskPriorityInteractor is also requested by
 * DraftPresenterImpl_Factory; whether both get the same object is decided by the sources, not
 * here.
 */
public final class QueuePresenterImpl_Factory implements b_2<QueuePresenterImpl> {
  private final a_2<UpdateTaskInteractor> updateTaskInteractorProvider;

  private final a_2<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  private final a_2<RejectTaskInteractor> rejectTaskInteractorProvider;

  public QueuePresenterImpl_Factory(a_2<UpdateTaskInteractor> updateTaskInteractorProvider,
      a_2<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      a_2<RejectTaskInteractor> rejectTaskInteractorProvider) {
    this.updateTaskInteractorProvider = updateTaskInteractorProvider;
    this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
    this.rejectTaskInteractorProvider = rejectTaskInteractorProvider;
  }

  @Override
  public QueuePresenterImpl get() {
    // Sources are called in the order update, priority, reject, and each get() yields a new
    // presenter.
    return newInstance(updateTaskInteractorProvider.get(), updateTaskPriorityInteractorProvider.get(), rejectTaskInteractorProvider.get());
  }

  public static QueuePresenterImpl_Factory create(
      a_2<UpdateTaskInteractor> updateTaskInteractorProvider,
      a_2<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      a_2<RejectTaskInteractor> rejectTaskInteractorProvider) {
    return new QueuePresenterImpl_Factory(updateTaskInteractorProvider, updateTaskPriorityInteractorProvider, rejectTaskInteractorProvider);
  }

  public static QueuePresenterImpl newInstance(UpdateTaskInteractor updateTaskInteractor,
      UpdateTaskPriorityInteractor updateTaskPriorityInteractor,
      RejectTaskInteractor rejectTaskInteractor) {
    return new QueuePresenterImpl(updateTaskInteractor, updateTaskPriorityInteractor, rejectTaskInteractor);
  }
}
