/*
 * Lays out and draws a scrolling row of ten time labels through a FontRenderer. initialize derives
 * spacing and text geometry from the given size, loads the font and calls reset. scrollTo and
 * scrollBy move the tick positions, wrapping any tick that leaves one edge to the other and
 * shifting its value by ten, then refresh its label and half-width offset. Label bytes live in
 * labelCache, keyed by tick value in seconds. draw renders from snapshots of those arrays.
 */
package app.gl

import android.content.res.AssetManager
import font.FontRenderer
import io.tpro.timelineview.TimelineViewGLSurfaceView
import java.util.Locale

class TimelineRenderer(private val callback: RecordingStateSource) {
    private var leftInset = 0F
    private var viewHeight = 0F
    private var color: FloatArray = floatArrayOf(1F, 1F, 1F, 1F)
    private var visibleWidth = 0F
    private var tickSpacing = 0F
    private var cycleLength = 0F
    private var textSize = 20
    private var originX = 0F
    private var baselineY = 0F
    private var labelOffset = 0F

    // Byte values of the characters that can appear in a time label
    private val charCodes = ('0'..':').associateWith { it.code.toByte() }
    /**
     * Maps a five- or eight-character label to bytes; any other length throws
     * IllegalStateException, and a character outside '0'..':' fails the !! lookup. formatTime
     * gives nine characters once hours reach 100, so such values throw here.
     */
    private fun encodeLabel(s: String): ByteArray {
        return when (s.length) {
            5 -> byteArrayOf(
                charCodes[s[0]]!!,
                charCodes[s[1]]!!,
                charCodes[s[2]]!!,
                charCodes[s[3]]!!,
                charCodes[s[4]]!!,
            )

            8 -> byteArrayOf(
                charCodes[s[0]]!!,
                charCodes[s[1]]!!,
                charCodes[s[2]]!!,
                charCodes[s[3]]!!,
                charCodes[s[4]]!!,
                charCodes[s[5]]!!,
                charCodes[s[6]]!!,
                charCodes[s[7]]!!,
            )
            else -> throw IllegalStateException()
        }
    }

    private fun decodeLabel(bytes: ByteArray): String {
        return bytes.toString(Charsets.US_ASCII)
    }

    private val labelCache = HashMap<Int, ByteArray>()

    /**
     * Pre-encodes labels for 0 to 1999 seconds ("00:00" to "33:19"). The scroll methods add later
     * values lazily.
     */
    private fun buildLabelCache() {
        labelCache.clear()
        for (i in 0..<2000) {
            labelCache[i] = encodeLabel(formatTime(i))
        }
    }

    private var fontRenderer: FontRenderer? = null
    /**
     * initialize reads this for the font load and for baselineY, so it must be set before
     * initialize to take effect.
     */
    private var startOffset = 0
    fun setStartOffset(offset: Int) {
        this.startOffset = offset
    }

    fun initialize(assetManager: AssetManager, width: Float, height: Float, color: FloatArray) {
        buildLabelCache()
        fontRenderer = FontRenderer(assetManager).also {
            it.loadFont("Roboto-Regular.ttf", startOffset,
                2,
                2
            )
        }

        this.leftInset = width
        this.viewHeight = height
        setColor(color)
        // With width 540, visibleWidth is 1080, tickSpacing is 108, cycleLength is 1080 (always
        // equal to visibleWidth), originX is -432 and labelOffset is 112.
        visibleWidth = 2 * leftInset
        tickSpacing = visibleWidth / TICK_COUNT
        cycleLength = TICK_COUNT * tickSpacing
        // Text size scales with height: 270 gives 29 and 540 gives 58.
        textSize = (height * 29 / 270F).toInt()
        originX = -leftInset + tickSpacing
        baselineY = viewHeight - startOffset - textSize
        labelOffset = 2 * 2 + tickSpacing

        reset()
    }

    val tickPositions = FloatArray(TICK_COUNT) { 0F }
    private var prevTickPositions = FloatArray(TICK_COUNT) { 0F }
    private var movingForward = false
    private var scrollDistance = 0F
    private var remainder = 0F
    private var lastTick = 0
    private var wrapCount = 0
    var currentTick = 0
        private set



    val tickLabels = arrayOfNulls<String>(TICK_COUNT)
    private var prevTickLabels = arrayOfNulls<String>(TICK_COUNT)
    val tickOffsets = FloatArray(TICK_COUNT)
    private val prevTickOffsets = FloatArray(TICK_COUNT)
    /**
     * Tick values are seconds, and negative values get an empty label.
     */
    val tickValues = IntArray(TICK_COUNT)

    /**
     * For example, 75 gives "01:15" and 3725 gives "01:02:05".
     */
    private fun formatTime(seconds: Int): String {
        if (seconds < 0) return ""
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return if (h > 0) {
            String.format(Locale.ROOT, "%02d:%02d:%02d", h, m, s)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", m, s)
        }
    }

    private fun setColor(color: FloatArray) {
        // The array is stored by reference, not copied, and is later passed to FontRenderer.begin.
        if (color.size < 4) throw IllegalStateException("Color should have 4 values")
        this.color = color
    }

    /**
     * Places tick i at value i and position tickSpacing*i, with currentTick at 5, before scrollTo
     * shifts them.
     */
    private fun resetTicks() {
        currentTick = TICK_COUNT / 2
        for (i in tickPositions.indices) {
            tickValues[i] = i
            tickPositions[i] = tickSpacing * i
        }
    }

    /**
     * The values 0 to 9 filled here are replaced right away, because reset() rebuilds the layout
     * through scrollTo(0).
     */
    fun updateLabels() {
        for (i in tickValues.indices) {
            tickValues[i] = i
            tickPositions[i] = tickSpacing * i // Initial positioning

            val value = tickValues[i]
            // A cache hit is decoded back to a string. On a miss, the formatted label is encoded
            // and stored so the measurement below finds it.
            val time = if (value < 0) "" else labelCache[value]?.let { decodeLabel(it) } ?: formatTime(value).also {
                labelCache[value] = encodeLabel(it)
            }
            tickLabels[i] = time
            // The offset is half the measured width minus 4, so subtracting it in draw centers the
            // label on its tick.
            fontRenderer?.measureWidth(labelCache[value])?.toFloat()
                ?.let { tickOffsets[i]  = it / 2 - 4 }

        }
        reset()
    }

    fun draw(matrix: FloatArray) {
        // The loop below reads only these copies, taken at the start of the frame.
        System.arraycopy(tickLabels, 0, prevTickLabels, 0, prevTickLabels.size)
        System.arraycopy(tickPositions, 0, prevTickPositions, 0, prevTickPositions.size)
        System.arraycopy(tickOffsets, 0, prevTickOffsets, 0, prevTickOffsets.size)

        fontRenderer?.begin(color, matrix)
        for (i in 0 until TICK_COUNT) {
            // With width 540, a tick at 540 with label width w lands at -432+540-(w/2-4)-112 =
            // -w/2, centered on x = 0.
            fontRenderer?.drawText(prevTickLabels[i], originX + prevTickPositions[i] - prevTickOffsets[i] - labelOffset, baselineY)

        }
        fontRenderer?.end()
    }

    fun scrollTo(index: Int) {
        // The index is scaled by tickSpacing/10 and shifted left by leftInset: with width 540,
        // index 0 gives -540 and index 100 gives 540.
        var offset = tickSpacing * (index.toFloat() / (TICK_COUNT)) - leftInset
        wrapCount = 0
        // Folds whole cycles off the offset and counts them. The loop stops once offset is at most
        // cycleLength, so 2160 ends at 1080 after one pass.
        if (offset >= cycleLength) {
            do {
                offset -= cycleLength
                wrapCount++
            } while (offset > cycleLength)
        }

        resetTicks()
        // Each folded cycle adds ten to every tick value and to currentTick, and the labels and
        // offsets are rebuilt.
        if (wrapCount > 0) {
            val oldSize = wrapCount * (TICK_COUNT)
            for (i in tickValues.indices) {
                tickValues[i] += oldSize
                val value = tickValues[i]
                val time = if (value < 0) "" else labelCache[value]?.let { decodeLabel(it) } ?: formatTime(value).also {
                    labelCache[value] = encodeLabel(it)
                }
                tickLabels[i] = time
                fontRenderer?.measureWidth(labelCache[value])?.toFloat()
                    ?.let { tickOffsets[i]  = it / 2 - 4 }
            }
            currentTick += oldSize
        }
        movingForward = offset > 0
        remainder = offset
        scrollDistance = offset
        // Divides by visibleWidth because scrollBy multiplies by it again.
        scrollBy(offset / visibleWidth)
        // Overrides the count from the wraps with index / 10, so 57 gives 5.
        currentTick = index / (TICK_COUNT)
        lastTick = currentTick
    }

    /**
     * With width 540, this leaves ticks 0 to 5 at 540..1080 and wraps ticks 6 to 9 to 108..432
     * with values -4 to -1, whose labels are empty.
     */
    fun reset() {
        scrollTo(0)
    }

    fun scrollBy(distance: Float) {
        if (distance == 0F) return // No scrolling needed

        // Convert distance to pixels based on visible width
        val scrollPx = distance * visibleWidth
        scrollDistance = scrollPx // Track scroll distance
        movingForward = scrollPx > 0

        // If scrolling forward (towards later time)
        if (movingForward) {
            for ((index, pos) in tickPositions.withIndex()) {
                val newPos = pos - scrollPx

                // The wrap happens at 0 or below. Adding one cycleLength may still leave the tick
                // at or below 0 if scrollPx exceeds cycleLength.
                if (newPos <= 0) {
                    // Reset tick to the far end when it exits the left edge
                    tickPositions[index] = newPos + cycleLength
                    tickValues[index] = tickValues[index] + TICK_COUNT // Move 10 seconds forward
                    currentTick++
                    val value = tickValues[index]
                    val time = if (value < 0) "" else labelCache[value]?.let { decodeLabel(it) } ?: formatTime(value).also {
                        labelCache[value] = encodeLabel(it)
                    }
                    tickLabels[index] = time
                    fontRenderer?.measureWidth(labelCache[value])?.toFloat()
                        ?.let { tickOffsets[index]  = it / 2 - 4 }
                } else {
                    tickPositions[index] = newPos
                    val value = tickValues[index]
                    val time = if (value < 0) "" else labelCache[value]?.let { decodeLabel(it) } ?: formatTime(value).also {
                        labelCache[value] = encodeLabel(it)
                    }
                    tickLabels[index] = time
                    fontRenderer?.measureWidth(labelCache[value])?.toFloat()
                        ?.let { tickOffsets[index]  = it / 2 - 4 }
                }
            }
        }
        // If scrolling backward (towards earlier time)
        else {
            for ((index, pos) in tickPositions.withIndex()) {
                val newPos = pos - scrollPx

                // The wrap point here is strictly beyond visibleWidth: a tick landing exactly on
                // it stays there, as tick 5 does at 1080 after reset.
                if (newPos > visibleWidth) {
                    // Reset tick to the far left when it leaves the right edge
                    tickPositions[index] = newPos - cycleLength
                    tickValues[index] = tickValues[index] - TICK_COUNT // Move 10 seconds back
                    currentTick--
                    val value = tickValues[index]
                    val time = if (value < 0) "" else labelCache[value]?.let { decodeLabel(it) } ?: formatTime(value).also {
                        labelCache[value] = encodeLabel(it)
                    }
                    tickLabels[index] = time
                    fontRenderer?.measureWidth(labelCache[value])?.toFloat()
                        ?.let { tickOffsets[index]  = it / 2 - 4 }
                } else {
                    tickPositions[index] = newPos
                    val value = tickValues[index]
                    val time = if (value < 0) "" else labelCache[value]?.let { decodeLabel(it) } ?: formatTime(value).also {
                        labelCache[value] = encodeLabel(it)
                    }
                    tickLabels[index] = time
                    fontRenderer?.measureWidth(labelCache[value])?.toFloat()
                        ?.let { tickOffsets[index]  = it / 2 - 4 }
                }
            }
        }
    }

    /**
     * Only currentTick is restored. Positions, values and labels keep their layout until the next
     * scroll.
     */
    fun setState(state: TimelineViewGLSurfaceView.SavedState) {
        this.currentTick = state.endIndex
    }

    companion object {
        /**
         * The ticks span visibleWidth, so each wrap shifts a value by ten.
         */
        private const val TICK_COUNT = 10 // Number of ticks to display
    }
}
