package com.garmevex.dictate.rules.domain.interactor.mixer.builder

import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor

/**
 * Builds at most one mixer per recording uuid at a time and knows which uuids are mixing.
 */
interface RecordingMixerInteractorBuilder {

    val mixingTaskQueues: List<String>

    fun isTaskQueueMixing(uuid: String): Boolean

    fun buildRecordingMixerInteractor(uuid: String): RecordingMixerInteractor?

    fun mixCompleted(uuid: String)
}
