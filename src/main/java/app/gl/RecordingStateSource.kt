package app.gl

/**
 * Tells the drawables whether a recording is running.
 */
interface RecordingStateSource {
    fun isRecording(): Boolean
}
