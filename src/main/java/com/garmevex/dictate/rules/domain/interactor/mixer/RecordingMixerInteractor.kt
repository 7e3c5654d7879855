/*
 * Reports progress by recording uuid: when a mix starts, when it completes, when it fails, or an
 * exception passed through as it is.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer

import com.garmevex.dictate.rules.domain.interactor.Interactor
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity

/**
 * Mixes the layers of one recording into its master file; mixRecording configures, execute runs.
 */
interface RecordingMixerInteractor : Interactor<RecordingMixerInteractor.Callback> {

    interface Callback {
        fun onRecordingMixStarted(uuid: String)

        fun onRecordingMixed(uuid: String)

        /**
         * The only callback that carries a task id in addition to the uuid.
         */
        fun onRecordingMixError(taskId: Int, uuid: String)

        fun notifyException(e: Exception)
    }

    fun mixRecording(
        uuid: String,
        directory: String,
        vorbisEncoderEnabled: Boolean,
        opusEncoderEnabled: Boolean,
        mixForUpload: Boolean,
        opusComplexity: OpusComplexity
    )
}
