/*
 * Builds DraftPresenterImpl objects for Dagger from three providers: an
 * UpdateTaskPriorityInteractor, a RecordingMixerInteractorBuilder and a DeleteTaskQueueInteractor.
 * The factory stores the providers once. Each get() resolves all three and passes them to
 * newInstance(), whose parameter order matches the presenter constructor.
 */
package com.garmevex.dictate.rules.presenter.home;

import javax.inject.Provider;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor;
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskPriorityInteractor;

import dagger.internal.Factory;

public final class DraftPresenterImpl_Factory implements Factory<DraftPresenterImpl> {
  /**
   * The provider fields are final and read only in get(), and the factory never replaces them.
   */
  private final Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider;

  private final Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider;

  private final Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider;

  public DraftPresenterImpl_Factory(
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider) {
    this.updateTaskPriorityInteractorProvider = updateTaskPriorityInteractorProvider;
    this.recordingMixerInteractorBuilderProvider = recordingMixerInteractorBuilderProvider;
    this.deleteTaskQueueInteractorProvider = deleteTaskQueueInteractorProvider;
  }

  @Override
  public DraftPresenterImpl get() {
    // Java evaluates the arguments left to right, so the priority provider is asked first, then
    // the mixer builder, then the delete provider. Each call gives a new presenter, and an
    // exception from any provider ends the call before a presenter is built.
    return newInstance(updateTaskPriorityInteractorProvider.get(), recordingMixerInteractorBuilderProvider.get(), deleteTaskQueueInteractorProvider.get());
  }

  public static DraftPresenterImpl_Factory create(
      Provider<UpdateTaskPriorityInteractor> updateTaskPriorityInteractorProvider,
      Provider<RecordingMixerInteractorBuilder> recordingMixerInteractorBuilderProvider,
      Provider<DeleteTaskQueueInteractor> deleteTaskQueueInteractorProvider) {
    return new DraftPresenterImpl_Factory(updateTaskPriorityInteractorProvider, recordingMixerInteractorBuilderProvider, deleteTaskQueueInteractorProvider);
  }

  /**
   * Useful when the three dependencies already exist, since no provider is touched.
   */
  public static DraftPresenterImpl newInstance(
      UpdateTaskPriorityInteractor updateTaskPriorityInteractor,
      RecordingMixerInteractorBuilder recordingMixerInteractorBuilder,
      DeleteTaskQueueInteractor deleteTaskQueueInteractor) {
    return new DraftPresenterImpl(updateTaskPriorityInteractor, recordingMixerInteractorBuilder, deleteTaskQueueInteractor);
  }
}
