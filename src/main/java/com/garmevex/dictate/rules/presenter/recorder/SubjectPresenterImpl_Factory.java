package com.garmevex.dictate.rules.presenter.recorder;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectInteractor;

import p9.b_2;

public final class SubjectPresenterImpl_Factory implements b_2<SubjectPresenterImpl> {
  /**
   * The schedule and search sources have the same type, SubjectInteractor. Swapping them still
   * compiles but gives each role the other's interactor.
   */
  private final a_2<SubjectInteractor> scheduleSubjectInteractorProvider;

  private final a_2<SubjectInteractor> searchSubjectInteractorProvider;

  private final a_2<UpdateSubjectInteractor> updateSubjectInteractorProvider;

  public SubjectPresenterImpl_Factory(
      a_2<SubjectInteractor> scheduleSubjectInteractorProvider,
      a_2<SubjectInteractor> searchSubjectInteractorProvider,
      a_2<UpdateSubjectInteractor> updateSubjectInteractorProvider) {
    this.scheduleSubjectInteractorProvider = scheduleSubjectInteractorProvider;
    this.searchSubjectInteractorProvider = searchSubjectInteractorProvider;
    this.updateSubjectInteractorProvider = updateSubjectInteractorProvider;
  }

  @Override
  public SubjectPresenterImpl get() {
    // Only the argument order keeps the two SubjectInteractor values apart: schedule first, then
    // search.
    return new SubjectPresenterImpl(
        scheduleSubjectInteractorProvider.get(), searchSubjectInteractorProvider.get(), updateSubjectInteractorProvider.get());
  }

  public static SubjectPresenterImpl_Factory create(
      a_2<SubjectInteractor> scheduleSubjectInteractorProvider,
      a_2<SubjectInteractor> searchSubjectInteractorProvider,
      a_2<UpdateSubjectInteractor> updateSubjectInteractorProvider) {
    return new SubjectPresenterImpl_Factory(scheduleSubjectInteractorProvider, searchSubjectInteractorProvider, updateSubjectInteractorProvider);
  }

  /**
   * Same order rule as get(): schedule before search. The compiler cannot catch a swap here.
   */
  public static SubjectPresenterImpl newInstance(
      SubjectInteractor scheduleSubjectInteractor,
      SubjectInteractor searchSubjectInteractor,
      UpdateSubjectInteractor updateSubjectInteractor) {
    return new SubjectPresenterImpl(scheduleSubjectInteractor, searchSubjectInteractor, updateSubjectInteractor);
  }
}
