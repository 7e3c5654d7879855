package app.gl

/**
 * isRecording gates scrollToEnd and scrollToStart, which do nothing while it returns true.
 */
interface RecordingCallback2 {
    fun isRecording(): Boolean
    fun onPositionChanged(position: Int)
    fun onFinished()
}
