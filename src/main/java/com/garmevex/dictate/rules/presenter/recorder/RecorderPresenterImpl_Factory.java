package com.garmevex.dictate.rules.presenter.recorder;

import ab.a_2;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor;
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor;

import taskexecutor.TaskPoster;

import p9.b_2;

/**
 * Builds RecorderPresenterImpl from ten held sources, one per constructor parameter. Only the
 * sources are kept, not their values, so no collaborator is fetched until get() runs.
 */
public final class RecorderPresenterImpl_Factory implements b_2<RecorderPresenterImpl> {
  private final a_2<TaskPoster> mainThreadProvider;

  private final a_2<CreateTaskQueueInteractor> createTaskQueueInteractorProvider;

  private final a_2<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider;

  private final a_2<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider;

  private final a_2<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

  private final a_2<InsertLayerInteractor> insertLayerInteractorProvider;

  private final a_2<FinishLayerInteractor> finishLayerInteractorProvider;

  private final a_2<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

  private final a_2<UpdateSubjectInteractor> updateSubjectInteractorProvider;

  private final a_2<SubjectHistoryInteractor> subjectHistoryInteractorProvider;

  /**
   * Sources are stored as given with no null check, so a null source fails only later, when get()
   * calls it.
   */
  public RecorderPresenterImpl_Factory(
      a_2<TaskPoster> mainThreadProvider,
      a_2<CreateTaskQueueInteractor> createTaskQueueInteractorProvider,
      a_2<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider,
      a_2<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider,
      a_2<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider,
      a_2<InsertLayerInteractor> insertLayerInteractorProvider,
      a_2<FinishLayerInteractor> finishLayerInteractorProvider,
      a_2<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      a_2<UpdateSubjectInteractor> updateSubjectInteractorProvider,
      a_2<SubjectHistoryInteractor> subjectHistoryInteractorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.createTaskQueueInteractorProvider = createTaskQueueInteractorProvider;
    this.updateTaskQueueInteractorProvider = updateTaskQueueInteractorProvider;
    this.saveDraftTaskQueueInteractorProvider = saveDraftTaskQueueInteractorProvider;
    this.deleteTaskQueueInteractorProvider = deleteTaskQueueInteractorProvider;
    this.insertLayerInteractorProvider = insertLayerInteractorProvider;
    this.finishLayerInteractorProvider = finishLayerInteractorProvider;
    this.recordingMixerInteractorBuilderProvider = recordingMixerInteractorBuilderProvider;
    this.updateSubjectInteractorProvider = updateSubjectInteractorProvider;
    this.subjectHistoryInteractorProvider = subjectHistoryInteractorProvider;
  }

  @Override
  public RecorderPresenterImpl get() {
    // Each call fetches all ten values again, in constructor parameter order, and returns a new
    // presenter. Two calls never share a presenter through this method. Whether the collaborators
    // are shared depends on each source.
    return new RecorderPresenterImpl(
        mainThreadProvider.get(),
        createTaskQueueInteractorProvider.get(),
        updateTaskQueueInteractorProvider.get(),
        saveDraftTaskQueueInteractorProvider.get(),
        deleteTaskQueueInteractorProvider.get(),
        insertLayerInteractorProvider.get(),
        finishLayerInteractorProvider.get(),
        recordingMixerInteractorBuilderProvider.get(),
        updateSubjectInteractorProvider.get(),
        subjectHistoryInteractorProvider.get());
  }

  /**
   * Same as calling the constructor. Each call makes a separate factory.
   */
  public static RecorderPresenterImpl_Factory create(
      a_2<TaskPoster> mainThreadProvider,
      a_2<CreateTaskQueueInteractor> createTaskQueueInteractorProvider,
      a_2<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider,
      a_2<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider,
      a_2<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider,
      a_2<InsertLayerInteractor> insertLayerInteractorProvider,
      a_2<FinishLayerInteractor> finishLayerInteractorProvider,
      a_2<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      a_2<UpdateSubjectInteractor> updateSubjectInteractorProvider,
      a_2<SubjectHistoryInteractor> subjectHistoryInteractorProvider) {
    return new RecorderPresenterImpl_Factory(mainThreadProvider, createTaskQueueInteractorProvider, updateTaskQueueInteractorProvider, saveDraftTaskQueueInteractorProvider, deleteTaskQueueInteractorProvider, insertLayerInteractorProvider, finishLayerInteractorProvider, recordingMixerInteractorBuilderProvider, updateSubjectInteractorProvider, subjectHistoryInteractorProvider);
  }

  /**
   * Builds a presenter from ready values and skips the sources. Every parameter has a different
   * type, so putting one in the wrong place here or in get() fails to compile instead of mixing up
   * collaborators.
   */
  public static RecorderPresenterImpl newInstance(TaskPoster mainThread,
      CreateTaskQueueInteractor createTaskQueueInteractor,
      UpdateTaskQueueInteractor updateTaskQueueInteractor,
      SaveDraftTaskQueueInteractor saveDraftTaskQueueInteractor,
      DeleteTaskQueueInteractor deleteTaskQueueInteractor,
      InsertLayerInteractor insertLayerInteractor, FinishLayerInteractor finishLayerInteractor,
      RecordingMixerInteractorBuilder recordingMixerInteractorBuilder,
      UpdateSubjectInteractor updateSubjectInteractor,
      SubjectHistoryInteractor subjectHistoryInteractor) {
    return new RecorderPresenterImpl(mainThread, createTaskQueueInteractor, updateTaskQueueInteractor, saveDraftTaskQueueInteractor, deleteTaskQueueInteractor, insertLayerInteractor, finishLayerInteractor, recordingMixerInteractorBuilder, updateSubjectInteractor, subjectHistoryInteractor);
  }
}
