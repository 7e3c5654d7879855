package callback

/**
 * Told of a long-press seek on a play/pause button.
 */
interface BaseView {
    fun onSeekStarted()
    fun onSeekFinished()
    fun onSeekProgress(fraction: Float)
}
