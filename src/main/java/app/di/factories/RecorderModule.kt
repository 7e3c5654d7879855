/*
 * Groups the recorder screen bindings: one presenter plus eight interactors, covering task-queue
 * create, update, delete and draft save, layer insert and finish, subject history and subject
 * update. Every method returns its implementation argument typed as the interface, so consumers
 * receive interface types only. The methods share no state and need no call order; each can be
 * used on its own.
 */
package app.di.factories

import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.FinishLayerInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.InsertLayerInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.SaveDraftTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.recorder.UpdateSubjectInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.subject.SubjectHistoryInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.DeleteTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractorImpl
import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenter
import com.garmevex.dictate.rules.presenter.recorder.RecorderPresenterImpl

/**
 * Holds no fields, so one instance can serve any number of provider calls without side effects.
 */
class RecorderModule {
    fun provideCreateTaskQueueInteractor(createTaskQueueInteractor: CreateTaskQueueInteractorImpl): CreateTaskQueueInteractor {
        return createTaskQueueInteractor
    }

    fun provideDeleteTaskQueueInteractor(deleteTaskQueueInteractor: DeleteTaskQueueInteractorImpl): DeleteTaskQueueInteractor {
        return deleteTaskQueueInteractor
    }

    fun provideFinishLayerInteractor(finishLayerInteractor: FinishLayerInteractorImpl): FinishLayerInteractor {
        return finishLayerInteractor
    }

    fun provideInsertLayerInteractor(insertLayerInteractor: InsertLayerInteractorImpl): InsertLayerInteractor {
        return insertLayerInteractor
    }

    fun provideSaveDraftTaskQueueInteractor(saveDraftTaskQueueInteractor: SaveDraftTaskQueueInteractorImpl): SaveDraftTaskQueueInteractor {
        return saveDraftTaskQueueInteractor
    }

    /**
     * SubjectHistoryInteractor here comes from its own implementation class, unlike the similarly
     * named provider in SubjectModule, which returns SubjectInteractor.
     */
    fun provideSubjectHistoryInteractor(subjectHistoryInteractor: SubjectHistoryInteractorImpl): SubjectHistoryInteractor {
        return subjectHistoryInteractor
    }

    /**
     * The parameter is named taskQueuePresenter but its type is RecorderPresenterImpl; it is
     * returned as RecorderPresenter.
     */
    fun provideRecorderPresenter(taskQueuePresenter: RecorderPresenterImpl): RecorderPresenter {
        return taskQueuePresenter
    }

    /**
     * UpdateSubjectInteractor is also returned by SubjectModule; here the method name has a
     * Recorder prefix, so the two providers have distinct names.
     */
    fun provideRecorderUpdateSubjectInteractor(updateSubjectInteractor: UpdateSubjectInteractorImpl): UpdateSubjectInteractor {
        return updateSubjectInteractor
    }

    fun provideUpdateTaskQueueInteractor(updateTaskQueueInteractor: UpdateTaskQueueInteractorImpl): UpdateTaskQueueInteractor {
        return updateTaskQueueInteractor
    }
}
