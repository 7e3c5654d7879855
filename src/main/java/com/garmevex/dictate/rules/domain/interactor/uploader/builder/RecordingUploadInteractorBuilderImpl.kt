/*
 * Implements the interactor factory by constructing a new instance on every build call. Each
 * instance is wired with the executor and main-thread poster held in the constructor properties.
 * Only the upload interactor also receives the OkHttp client manager and the network helper.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.builder

import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.NetworkHelper

import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

class RecordingUploadInteractorBuilderImpl
/**
 * interactorExecutor, mainThread and okHttpClientManager are public vals, while networkHelper is
 * private and is used only to build the upload interactor.
 */
constructor(val interactorExecutor: InteractorRunner,
            val mainThread: TaskPoster,
            val okHttpClientManager: OkHttpClientManager,
            private val networkHelper: NetworkHelper)
    : RecordingUploadInteractorBuilder {

    // Each build returns a fresh object, so two calls give two independent interactors that
    // receive the same injected executor and poster.
    override fun buildCreateTaskInteractor(): CreateTaskInteractor {
        return CreateTaskInteractorImpl(interactorExecutor, mainThread)
    }

    override fun buildRecordingMixerInteractor(): RecordingMixerInteractor {
        return RecordingMixerInteractorImpl(interactorExecutor, mainThread)
    }

    override fun buildRecordingUploadInteractor(): RecorderUploadInteractor {
        return RecorderUploadInteractorImpl(interactorExecutor,
                mainThread,
                okHttpClientManager,
                networkHelper)
    }
}
