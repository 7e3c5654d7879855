/*
 * Writes the mixer builder straight into a ResetMixTaskService's recordingMixerInteractorBuilder
 * field; no null check is made.
 */
package audio;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService;

public final class ResetMixTaskMembersInjector {
    public static void injectMixerBuilder(ResetMixTaskService instance, RecordingMixerInteractorBuilder recordingMixerInteractorBuilder) {
        instance.recordingMixerInteractorBuilder = recordingMixerInteractorBuilder;
    }
}
