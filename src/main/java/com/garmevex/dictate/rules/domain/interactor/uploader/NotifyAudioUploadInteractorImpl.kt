/*
 * Keeps the AudioUploadedResult passed to notifyAudioUploadedToS3 in a field. On execute it
 * registers the callback and hands itself to the interactor runner. notifyError posts the given
 * code to the callback's onError on the main thread, so a caller on a worker thread can report a
 * failure there.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.model.event.AudioUploadedResult
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import taskexecutor.InteractorRunner
import taskexecutor.Interactor
import taskexecutor.TaskPoster

internal class NotifyAudioUploadInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: TaskPoster,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<NotifyAudioUploadInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager)
    , Interactor, NotifyAudioUploadInteractor {
    private var audioUploadedResult: AudioUploadedResult? = null

    override fun notifyAudioUploadedToS3(audioUploadedResult: AudioUploadedResult) {
        this.audioUploadedResult = audioUploadedResult
    }

    fun notifyError(code:Int) {
        mainThread.post {
            callback?.onError(code)
        }
    }

    // taskexecutor.Interactor
    override fun run() {
    }

    //Interactor
    override fun execute(callback: NotifyAudioUploadInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.run(false, this)
    }
}
