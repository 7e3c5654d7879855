/*
 * Builds RecorderPresenterImpl objects from ten providers, one for each constructor argument: the
 * main-thread task poster, the create, update, save-draft and delete task-queue interactors, the
 * insert and finish layer interactors, the recording mixer builder, and the subject update and
 * history interactors. The constructor and create only store the providers, so nothing is resolved
 * until get runs. get then asks every provider once and passes the results in a fixed order.
 * newInstance skips the providers and takes objects that are already built.
 */
package com.garmevex.dictate.rules.presenter.recorder;

import javax.inject.Provider;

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

import dagger.internal.Factory;

/**
 * Implements dagger.internal.Factory, so an injector can hold it as a Provider of the presenter
 * and call get whenever it needs one.
 */
public final class RecorderPresenterImpl_Factory implements Factory<RecorderPresenterImpl> {
  /**
   * Supplies the TaskPoster that is passed first to the presenter. Like the other nine fields it
   * is final and set once in the constructor, so the factory holds no other state.
   */
  private final Provider<TaskPoster> mainThreadProvider;

  private final Provider<CreateTaskQueueInteractor> createTaskQueueInteractorProvider;

  private final Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider;

  private final Provider<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider;

  private final Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

  private final Provider<InsertLayerInteractor> insertLayerInteractorProvider;

  private final Provider<FinishLayerInteractor> finishLayerInteractorProvider;

  private final Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

  private final Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider;

  private final Provider<SubjectHistoryInteractor> subjectHistoryInteractorProvider;

  public RecorderPresenterImpl_Factory(
      Provider<TaskPoster> mainThreadProvider,
      Provider<CreateTaskQueueInteractor> createTaskQueueInteractorProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider,
      Provider<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider,
      Provider<InsertLayerInteractor> insertLayerInteractorProvider,
      Provider<FinishLayerInteractor> finishLayerInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider,
      Provider<SubjectHistoryInteractor> subjectHistoryInteractorProvider) {
    // Providers are stored as given, with no null check. A null one fails with a
    // NullPointerException only when get calls it.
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
    // Each call builds a new presenter and calls every provider's get again. Nothing is cached
    // here, so whether two presenters share an interactor depends only on the providers. Java
    // evaluates the arguments left to right, so the main-thread poster is resolved first and the
    // subject history interactor last. If a provider throws, the ones after it are not asked. The
    // argument order must mirror the constructor's parameter order.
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
   * Static entry point that wraps the ten providers in a new factory. It resolves none of them, so
   * it can be called before any dependency has been built.
   */
  public static RecorderPresenterImpl_Factory create(
      Provider<TaskPoster> mainThreadProvider,
      Provider<CreateTaskQueueInteractor> createTaskQueueInteractorProvider,
      Provider<UpdateTaskQueueInteractor> updateTaskQueueInteractorProvider,
      Provider<SaveDraftTaskQueueInteractor> saveDraftTaskQueueInteractorProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider,
      Provider<InsertLayerInteractor> insertLayerInteractorProvider,
      Provider<FinishLayerInteractor> finishLayerInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<UpdateSubjectInteractor> updateSubjectInteractorProvider,
      Provider<SubjectHistoryInteractor> subjectHistoryInteractorProvider) {
    return new RecorderPresenterImpl_Factory(mainThreadProvider, createTaskQueueInteractorProvider, updateTaskQueueInteractorProvider, saveDraftTaskQueueInteractorProvider, deleteTaskQueueInteractorProvider, insertLayerInteractorProvider, finishLayerInteractorProvider, recordingMixerInteractorBuilderProvider, updateSubjectInteractorProvider, subjectHistoryInteractorProvider);
  }

  /**
   * Builds the presenter straight from objects that are already resolved, bypassing every
   * provider, so each argument is used exactly as passed.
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
