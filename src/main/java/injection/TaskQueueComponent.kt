/*
 * Injection entry points for the two task queue services: the mix reset task and the recorder.
 */
package injection

import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService

interface TaskQueueComponent {

    fun injectResetMixTask(target: ResetMixTaskService)

    fun injectRecorder(target: RecorderService)
}
