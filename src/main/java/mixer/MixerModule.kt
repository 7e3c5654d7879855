package mixer

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilderImpl
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster

/**
 * Makes the recording mixer builder from the shared runner and main-thread poster.
 */
class MixerModule {

    fun getRecordingMixerInteractor(interactorExecutor: InteractorRunner, mainThread: TaskPoster): RecordingMixerInteractorBuilder =
        RecordingMixerInteractorBuilderImpl(interactorExecutor, mainThread)
}
