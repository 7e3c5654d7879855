/*
 * Declares an interactor that takes an AudioUploadedResult through notifyAudioUploadedToS3 and
 * reports an integer result or error code to its callback.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.model.event.AudioUploadedResult

interface NotifyAudioUploadInteractor : Interactor<NotifyAudioUploadInteractor.Callback> {
    fun notifyAudioUploadedToS3(audioUploadedResult: AudioUploadedResult)
    interface Callback {
        fun onSuccess(result: Int)
        fun onError(code: Int)
    }
}
