/*
 * Receives change, cancel and finish notifications from the renderer.
 */
package app.gl

interface RecordingCallback {

    fun onFinished()

    fun onCancelled()

    fun onChanged()

}
