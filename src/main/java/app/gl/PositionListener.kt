package app.gl

/**
 * Told the amplitude index at the centre of the timeline whenever it changes.
 */
interface PositionListener {
    fun onPosition(position: Int)
}
