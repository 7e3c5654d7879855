package app.gl

/**
 * Asked for the next amplitude when the waveform has room for one while recording.
 */
interface AmplitudeRequester {
    fun updateAmplitude()
}
