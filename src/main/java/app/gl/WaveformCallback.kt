/*
 * Lets a waveform track report center moves and query or request recording.
 */
package app.gl

interface WaveformCallback {
    fun onCenterChanged(index: Int)

    fun onRecordRequested()

    fun isRecording(): Boolean
}
