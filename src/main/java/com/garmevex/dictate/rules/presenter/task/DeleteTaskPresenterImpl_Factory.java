/*
 * Builds DeleteTaskPresenterImpl objects from a stored supplier of DeleteTaskInteractor: get()
 * asks that supplier for an interactor and hands it to newInstance, which runs the presenter
 * constructor.
 */
package com.garmevex.dictate.rules.presenter.task;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskInteractor;

import dagger.internal.Factory;

public final class DeleteTaskPresenterImpl_Factory implements Factory<DeleteTaskPresenterImpl> {
  private final Provider<DeleteTaskInteractor> interactorProvider;

  public DeleteTaskPresenterImpl_Factory(Provider<DeleteTaskInteractor> interactorProvider) {
    this.interactorProvider = interactorProvider;
  }

  @Override
  public DeleteTaskPresenterImpl get() {
    // Every call produces a new presenter, and the interactor is fetched at this moment rather
    // than when the factory was built.
    return newInstance(interactorProvider.get());
  }

  public static DeleteTaskPresenterImpl_Factory create(
      Provider<DeleteTaskInteractor> interactorProvider) {
    return new DeleteTaskPresenterImpl_Factory(interactorProvider);
  }

  public static DeleteTaskPresenterImpl newInstance(DeleteTaskInteractor interactor) {
    return new DeleteTaskPresenterImpl(interactor);
  }
}
