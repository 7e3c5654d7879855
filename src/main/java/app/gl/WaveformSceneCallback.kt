/*
 * Lets the scene query the recording state and report position changes and completion.
 */
package app.gl

interface WaveformSceneCallback {
    fun isRecording(): Boolean
    fun onPositionChanged(position: Int)
    fun onFinished()
}
