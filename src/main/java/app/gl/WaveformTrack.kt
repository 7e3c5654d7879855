/*
 * Renders a scrolling bar-graph waveform as a fixed ring of 100 quads that wrap around as the view
 * scrolls. setStyle or reset lays the quads out across 2 × baseSize, and this must happen before
 * draw, which reads all 100 vertex buffers. scrollBy shifts every bar; a bar passing a bound jumps
 * the full width to the other side, and its amplitude index moves by 100. That also moves
 * centerIndex, and for positive offsets it asks the requester for one amplitude per wrapped bar.
 */
package app.gl

import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.min

class WaveformTrack(
    private val callback: WaveformCallback,
    private val requester: AmplitudeRequester,
    private val minSpacing: Float
) {

    private fun createIndexBuffer(): ShortBuffer {
        val bb = ByteBuffer
                .allocateDirect(indices.size * 2) // (# of indices * 2 bytes per short)
        bb.order(ByteOrder.nativeOrder())

        val idx = bb.asShortBuffer()
        idx.put(indices)
        idx.position(0)

        return idx
    }

    private var barVertexBuffers: Array<FloatBuffer> = emptyArray()

    /**
     * Set when an OVERWRITE replaces the second-to-last amplitude. The next OVERWRITE at the end
     * then drops the last value before appending.
     */
    private var pendingRemoval = false

    private val colorUniform = "vColor"
    private var colorHandle: Int = 0

    private val mvpUniform = "uMVPMatrix"
    private var mvpHandle: Int = 0

    private val indices = shortArrayOf(0, 1, 2, 0, 2, 3)
    private val vertexStride = 3 * 4 // 4 bytes per float
    private val indexBuffer: ShortBuffer = createIndexBuffer()

    private var baseSize = 0f
    /**
     * amplitudeFactor is 2 × baseSize, the full width the 100 bars cover; wrapOffset is its
     * negative, the jump a bar makes when it wraps.
     */
    private var amplitudeFactor = 0f
    private var wrapOffset = 0f

    private var centerIndex = 0

    private var yOffset = -0.105f
    private var barColor = floatArrayOf(1f, 1f, 1f, 0.65f)

    private val finalMatrix = FloatArray(16)
    private val modelMatrix = FloatArray(16)

    private val barCount = 100

    private val barX = FloatArray(barCount)
    private val amplitudes = mutableListOf<Float>()
    /**
     * The amplitude index each bar currently shows. It changes by barCount on each wrap, and
     * values outside the list draw as zero-height bars.
     */
    private val barIndices = IntArray(barCount)
    private val drawIndices = IntArray(barCount)
    private val barOffsets = FloatArray(barCount)
    private val drawX = FloatArray(barCount)
    private val sideOffsets = FloatArray(2)
    private val drawSideOffsets = FloatArray(sideOffsets.size)

    private var barSpacing = 0f
    private var rightBound = 0f
    private var leftBound = 0f

    fun addAmplitude(recordingType: EditMode, amplitude: Float) {

        when (recordingType) {
            EditMode.INSERT -> {
                // Inserts just before the center, or at the start when the center is at index 0.
                if (centerIndex < amplitudes.size)
                    amplitudes.add(maxOf(centerIndex - 1, 0), amplitude) else
                    amplitudes.add(amplitude)
            }
            // Example: with 10 amplitudes and centerIndex 9, index 8 is replaced and
            // pendingRemoval is set. Once centerIndex reaches 10, the next call removes index 9
            // and appends, so that value is replaced too.
            EditMode.OVERWRITE -> {
                if (centerIndex < amplitudes.size) {
                    amplitudes.removeAt(maxOf(centerIndex - 1, 0))
                    amplitudes.add(maxOf(centerIndex - 1, 0), amplitude)
                    if (amplitudes.size == centerIndex + 1)
                        pendingRemoval = true
                } else {
                    if (pendingRemoval) {
                        pendingRemoval = false
                        amplitudes.removeAt(amplitudes.size - 1)
                    }
                    amplitudes.add(amplitude)
                }
            }
            EditMode.APPEND -> amplitudes.add(amplitude)
            else -> {}
        }

    }

    /**
     * The center goes to 0 before layoutBars, so layoutBars takes its scroll-to-start path on the
     * now empty list.
     */
    fun reset() {
        setCenterIndex(0)
        amplitudes.clear()
        layoutBars(getStep(), baseSize)
    }

    fun draw(mvpMatrix: FloatArray, positionHandle: Int, program: Int) {

        // Every bar in this frame reads these copies, taken once here, rather than the live
        // arrays.
        System.arraycopy(barOffsets, 0, drawX, 0, barOffsets.size)
        System.arraycopy(barIndices, 0, drawIndices, 0, barIndices.size)
        System.arraycopy(sideOffsets, 0, drawSideOffsets, 0, sideOffsets.size)

        // get handle to fragment shader's vColor member

        colorHandle = GLES20.glGetUniformLocation(program, colorUniform)

        // get handle to shape's transformation matrix
        mvpHandle = GLES20.glGetUniformLocation(program, mvpUniform)

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(positionHandle)

        // Set color for drawing the bar
        GLES20.glUniform4fv(colorHandle, 1, barColor, 0)

        for (i in 0 until barCount) {

            ///////// draw bar i ///////////////

            Matrix.setIdentityM(modelMatrix, 0)

            // The translation is set before the y scale, so the vertices are scaled about y = 0
            // and only then moved by the offset and yOffset.
            Matrix.translateM(modelMatrix, 0,
                    drawX[i],
                    yOffset, 0f)

            val barIndex = drawIndices[i]
            // Amplitudes are capped at 0.9. Since the quad spans y -1 to 1, a bar of amplitude a
            // covers ±a around yOffset.
            val amplitudeSize: Float =
                    if (barIndex in 0 until amplitudes.size) min(amplitudes[barIndex], 0.9f) else 0f

            Matrix.scaleM(modelMatrix, 0, 1f, amplitudeSize, 1f)
            Matrix.multiplyMM(finalMatrix, 0, mvpMatrix, 0, modelMatrix, 0)

            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                    vertexStride, barVertexBuffers[i])

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, finalMatrix, 0)

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.size, GLES20.GL_UNSIGNED_SHORT,
                    indexBuffer)
        }

        GLES20.glDisableVertexAttribArray(positionHandle)

    }

    /**
     * Returns the live list, not a copy, so it reflects later edits.
     */
    fun getAmplitudes(): List<Float> {
        return amplitudes
    }

    fun getCenterIndex(): Int {
        return centerIndex
    }

    fun setAmplitudes(amplitudes: List<Float>) {
        this.amplitudes.clear()
        this.amplitudes.addAll(amplitudes)
    }

    /**
     * The callback fires first, with the requested index, before any range check. While fewer than
     * 50 amplitudes exist, any index is stored unchecked; otherwise it must lie in 0..size
     * inclusive, or an IllegalStateException is thrown.
     */
    fun setCenterIndex(index: Int) {

        if (centerIndex != index)
            callback.onCenterChanged(index)

        if (amplitudes.size < 50) {
            centerIndex = index
            return
        }

        if (index < 0) {
            throw IllegalStateException("centerAmplitudeIndex must not be negative")
        }

        if (index > amplitudes.size) {
            throw IllegalStateException("centerAmplitudeIndex must not be bigger than the array size, value $index, array size ${amplitudes.size}")
        }

        this.centerIndex = index

    }

    fun setStyle(baseSize: Float, amplitudeColor: FloatArray) {

        this.baseSize = baseSize
        this.barColor = amplitudeColor

        amplitudeFactor = 1 * 2 * baseSize
        wrapOffset = -1 * 2 * baseSize

        layoutBars(getStep(), baseSize)

    }

    private fun layoutBars(
            distanceBetweenPixels: Float,
            baseSize: Float
    ) {

        val buffers = arrayOfNulls<FloatBuffer>(barCount)

        val baseSizeFactor = 1f
        val w = baseSize * baseSizeFactor

        // With baseSize 1 and the fixed step 0.01: barSpacing is 0.02, the 100 bars span x from 1
        // down to -1, rightBound is 1.01 and leftBound is -0.99.
        barSpacing = distanceBetweenPixels * 2 * baseSize
        rightBound = w + barSpacing / 2
        leftBound = -1 * w + barSpacing / 2

        for (i in 0 until barCount) {
            val x = w - i * barSpacing
            val vertices = floatArrayOf(
                    x - 0.005f, 1.0F, 0.0f,   // top right
                    x - 0.005f, -1F, 0.0f,   // bottom right
                    x - barSpacing + 0.005f, -1F, 0.0f,   // bottom left
                    x - barSpacing + 0.005f, 1.0F, 0.0f)  // top left

            val vb = ByteBuffer
                    // (# of coordinate values * 4 bytes per float)
                    .allocateDirect(vertices.size * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer()
            vb.put(vertices)
            vb.position(0)

            buffers[i] = vb

            barOffsets[i] = 0f

            barX[i] = x

            barIndices[i] = i

        }

        barVertexBuffers = buffers.requireNoNulls()

        // A zero center sends the view to the start. Otherwise the old center is restored, and
        // onRecordRequested is called if the callback reports recording.
        if (centerIndex == 0) {
            resetCenter()
            scrollToStart()
        } else {
            scrollTo(centerIndex)
            if (callback.isRecording())
                callback.onRecordRequested()
        }

    }

    /**
     * Resets all bars, then scrolls so that the right edge of the bar showing amplitude index
     * lands at x = 0. For index ≤ 100, one scrollBy does it: with baseSize 1, index 0 gives
     * xOffset -1, bars 50–99 wrap to indices -50..-1, and the center drops from 50 to 0.
     */
    fun scrollTo(index: Int) {

        resetBars()

        val barsLimitIfOnStart = barCount - index
        var startIndex: Int
        // Past 100, indices are first shifted by whole packs of 100. Index 180 gives one pack
        // (indices 100–199), startIndex 50 - 80 = -30 and xOffset 0.6. scrollBy then wraps bars
        // 0–29, so bar 80 (index 180) lands at x = 0.
        val xOffset = if (barsLimitIfOnStart < 0) {
            startIndex = index
            var barPacks = 0
            do {
                startIndex -= barCount
                barPacks++
            } while (startIndex > barCount)

            val barOffset = barPacks * barCount
            for (i in barIndices.indices) {
                barIndices[i] += barOffset
            }
            startIndex = 50 - startIndex

            val centerOfBar = startIndex * barSpacing
            if (startIndex < 0) {
                setCenterIndex(amplitudes.size + startIndex)
                -centerOfBar
            } else {
                setCenterIndex(amplitudes.size - startIndex)
                -centerOfBar
            }
        } else {
            baseSize * 1 - (barsLimitIfOnStart * barSpacing)
        }

        scrollBy(xOffset / amplitudeFactor)
        setCenterIndex(index)

    }

    fun scrollToEnd() {
        scrollTo(amplitudes.size)
    }

    fun scrollToStart() {
        scrollTo(0)
    }

    private fun resetBars() {

        resetCenter()
        val w = baseSize * 1

        for (i in 0 until barCount) {

            barOffsets[i+0] = 0f
            barX[i+0] = w - (i+0) * barSpacing
            barIndices[i] = i

        }

    }

    private fun resetCenter() =
            setCenterIndex(barCount / 2)

    private fun getStep(): Float = 0.01f

    fun scrollBy(absOffsetConsumed: Float) {

        // Callers pass offsets in units of the full bar width; with baseSize 1, an input of 0.005
        // moves the bars by 0.01.
        val offsetConsumed = absOffsetConsumed * amplitudeFactor

        // number of bars that crossed a bound and wrapped to the other side
        var conet = 0

        if (offsetConsumed > 0) {

            for (i in 0 until barCount) {

                val xNewValue = (barOffsets[i]) + offsetConsumed

                // Example with baseSize 1: bar 0 sits at barX 1.0, so an offset of 0.01 reaches
                // rightBound 1.01. The bar then drops by 2 to the left end, and its index goes
                // from 0 to 100.
                val rightBoundTouched = barX[i] + xNewValue >= rightBound

                barOffsets[i] = xNewValue +
                        if (rightBoundTouched) {
                    wrapOffset
                        } else {
                    0f
                }

                barIndices[i] = barIndices[i] +
                        if (rightBoundTouched) {
                            barCount
                        } else {
                            0
                        }

                conet += if (rightBoundTouched) 1 else 0
            }

            // Each wrap moves the center one amplitude forward, capped at the list size, and
            // requests one amplitude.
            val newCenterIndex = Math.min(amplitudes.size, centerIndex + conet)

            setCenterIndex(newCenterIndex)

            for (i in 0 until conet) {
                requester.updateAmplitude()
            }

        } else {

            for (i in 0 until barCount) {

                val xNewValue = barOffsets[i] + offsetConsumed

                // Mirrors the right branch: a bar reaching leftBound moves +2 × baseSize to the
                // right end and shows the amplitude 100 earlier.
                val leftBoundTouched = barX[i] + xNewValue <= leftBound

                barOffsets[i] = xNewValue -
                        if (leftBoundTouched) {
                    wrapOffset
                        } else {
                    0f
                }

                barIndices[i] = barIndices[i] -
                        if (leftBoundTouched) {
                            barCount
                        } else {
                            0
                        }

                conet += if (leftBoundTouched) 1 else 0
            }

            setCenterIndex(Math.max(centerIndex - conet, 0))
        }

    }

}
