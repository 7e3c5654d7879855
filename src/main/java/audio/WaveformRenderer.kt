/*
 * Contract for drawing level values, given the sample rate, buffer size and edit mode.
 */
package audio

import app.gl.EditMode

interface WaveformRenderer {

    fun render(levels: List<Float>, isActive: Boolean, sampleRate: Int, bufferSize: Int, drawMode: EditMode)

    fun isEnabled(): Boolean
}
