/*
 * Holds a range of indices plus parallel per-tick positions, offsets, seconds and labels.
 */
package app.gl

class TimelineSnapshot(
    val startIndex: Int,
    val endIndex: Int,
    private val translateX: FloatArray,
    private val textCenterOffset: FloatArray,
    private val textSeconds: IntArray,
    private val texts: Array<String?>
)
