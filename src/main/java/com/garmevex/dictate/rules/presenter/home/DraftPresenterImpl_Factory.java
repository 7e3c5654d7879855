package com.garmevex.dictate.rules.presenter.home;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;

import p9.b_2;

/**
 * Builds DraftPresenterImpl from three sources. The presenter receives the
 * RecordingMixerInteractorBuilder itself, not an interactor built from it.
 */
public final class DraftPresenterImpl_Factory implements b_2<DraftPresenterImpl> {
  private final a_2<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  private final a_2<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

  private final a_2<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

  public DraftPresenterImpl_Factory(
      a_2<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      a_2<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      a_2<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider) {
    this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
    this.recordingMixerInteractorBuilderProvider = recordingMixerInteractorBuilderProvider;
    this.deleteTaskQueueInteractorProvider = deleteTaskQueueInteractorProvider;
  }

  @Override
  public DraftPresenterImpl get() {
    // Sources are called left to right in constructor order, once each per call, and every call
    // gives a new presenter.
    return newInstance(updateTaskPriorityInteractorProvider.get(), recordingMixerInteractorBuilderProvider.get(), deleteTaskQueueInteractorProvider.get());
  }

  public static DraftPresenterImpl_Factory create(
      a_2<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      a_2<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      a_2<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider) {
    return new DraftPresenterImpl_Factory(updateTaskPriorityInteractorProvider, recordingMixerInteractorBuilderProvider, deleteTaskQueueInteractorProvider);
  }

  /**
   * Argument order must match the DraftPresenterImpl constructor. The three types differ, so a
   * swapped order fails to compile.
   */
  public static DraftPresenterImpl newInstance(
      UpdateTaskPriorityInteractor updateTaskPriorityInteractor,
      RecordingMixerInteractorBuilder recordingMixerInteractorBuilder,
      DeleteTaskQueueInteractor deleteTaskQueueInteractor) {
    return new DraftPresenterImpl(updateTaskPriorityInteractor, recordingMixerInteractorBuilder, deleteTaskQueueInteractor);
  }
}
