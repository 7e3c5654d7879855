/*
 * Hands out at most one mixer interactor per task queue uuid at a time. Building one records the
 * uuid as mixing, and it stays blocked until mixCompleted removes it. So each successful build
 * must later be paired with mixCompleted.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer.builder

import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractorImpl
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

class RecordingMixerInteractorBuilderImpl(
    val interactorExecutor: InteractorRunner,
    val mainThread: TaskPoster
) : RecordingMixerInteractorBuilder {

    private val _mixingTaskQueues = mutableListOf<String>()
    override val mixingTaskQueues: List<String>
        get() = _mixingTaskQueues

    override fun isTaskQueueMixing(uuid: String): Boolean {
        return mixingTaskQueues.contains(uuid)
    }

    override fun buildRecordingMixerInteractor(uuid: String): RecordingMixerInteractor? {
        // Returns null instead of a second interactor while the uuid is still listed; callers must
        // treat null as already mixing.
        if (isTaskQueueMixing(uuid)) return null
        _mixingTaskQueues.add(uuid)
        return RecordingMixerInteractorImpl(
            interactorExecutor = interactorExecutor, mainThread = mainThread
        )
    }

    override fun mixCompleted(uuid: String) {
        // Drops one occurrence of the uuid; an unknown uuid is ignored.
        _mixingTaskQueues.remove(uuid)
    }
}
