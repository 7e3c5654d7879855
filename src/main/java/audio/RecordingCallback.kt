/*
 * Receives recorder events: state changes, failures, and stops flagged as successful or not.
 */
package audio

import com.garmevex.dictate.rules.helper.AudioRecordingState

interface RecordingCallback {

    fun onStateChanged(state: AudioRecordingState)

    fun onFailure()

    fun onStopped(asSuccess: Boolean)
}
