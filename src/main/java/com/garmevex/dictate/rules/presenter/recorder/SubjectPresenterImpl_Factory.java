/*
 * Builds SubjectPresenterImpl objects from three providers. Two supply a SubjectInteractor and are
 * kept apart only by the names schedule and search; the third supplies an UpdateSubjectInteractor.
 * get resolves all three on each call and passes them in constructor order, while newInstance
 * takes objects that are already resolved.
 */
package com.garmevex.dictate.rules.presenter.recorder;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractor;

import dagger.internal.Factory;

public final class SubjectPresenterImpl_Factory implements Factory<SubjectPresenterImpl> {
  private final Provider<SubjectInteractor> scheduleSubjectInteractorProvider;

  /**
   * Shares its type with scheduleSubjectInteractorProvider. A swap of the two, here or in calls to
   * create, would still compile but would hand each interactor the other's constructor slot.
   */
  private final Provider<SubjectInteractor> searchSubjectInteractorProvider;

  private final Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider;

  public SubjectPresenterImpl_Factory(
      Provider<SubjectInteractor> scheduleSubjectInteractorProvider,
      Provider<SubjectInteractor> searchSubjectInteractorProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider) {
    this.scheduleSubjectInteractorProvider = scheduleSubjectInteractorProvider;
    this.searchSubjectInteractorProvider = searchSubjectInteractorProvider;
    this.updateSubjectInteractorProvider = updateSubjectInteractorProvider;
  }

  @Override
  public SubjectPresenterImpl get() {
    // The order is schedule, then search, then update, and it must match the constructor's
    // parameters. The type checker cannot catch a swap of the first two, since they have the same
    // type.
    return new SubjectPresenterImpl(
        scheduleSubjectInteractorProvider.get(), searchSubjectInteractorProvider.get(), updateSubjectInteractorProvider.get());
  }

  public static SubjectPresenterImpl_Factory create(
      Provider<SubjectInteractor> scheduleSubjectInteractorProvider,
      Provider<SubjectInteractor> searchSubjectInteractorProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider) {
    return new SubjectPresenterImpl_Factory(scheduleSubjectInteractorProvider, searchSubjectInteractorProvider, updateSubjectInteractorProvider);
  }

  public static SubjectPresenterImpl newInstance(
      SubjectInteractor scheduleSubjectInteractor,
      SubjectInteractor searchSubjectInteractor,
      UpdateSubjectInteractor updateSubjectInteractor) {
    return new SubjectPresenterImpl(scheduleSubjectInteractor, searchSubjectInteractor, updateSubjectInteractor);
  }
}
