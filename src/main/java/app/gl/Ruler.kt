/*
 * Draws a row of 120 thin tick marks and scrolls them sideways along x. The constructor builds one
 * vertex buffer of 120 quads, running leftwards from just right of width in steps of majorSpacing,
 * plus a matching index buffer. Every 10th tick is tall and every 5th medium. resetOffset,
 * scrollTo and scrollBy only change offset, and draw multiplies the caller's MVP matrix with an x
 * translation by offset before uploading it.
 */
package app.gl

import android.opengl.GLES20.*
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.abs

class Ruler(private val width: Float, private val color: FloatArray, private val lineThickness: Float) {
    private var range: Float = 2 * width
    /**
     * With width 1, tickSpacing is about 0.00667, majorSpacing is 0.02 and period is 0.2, so tall
     * ticks sit 0.2 apart.
     */
    private val tickSpacing = width * 2 / 300
    private val majorSpacing = tickSpacing * 3 // spacing between adjacent ticks

    private val indices: ShortArray = createIndices()
    // 3 coordinates per vertex * 4 bytes per float
    private val stride = 3 * 4
    private var colorLocation = 0
    private var mvpLocation = 0
    private val transform = FloatArray(16)

    private val vertexBuffer: FloatBuffer = createVertexBuffer()
    private val indexBuffer: ShortBuffer = createIndexBuffer()

    private var offset: Float = 0f
    private val translation = FloatArray(16)

    /**
     * This is initialized after the buffers, so createVertexBuffer would read 0 here and must not
     * use period.
     */
    private val period = majorSpacing * 10

    private fun createVertexBuffer(): FloatBuffer {
        // 24 * 60 floats is 120 ticks of 12 floats, and the 720 entries from createIndices cover
        // the same 120 quads, so both sizes must change together.
        val coords = FloatArray(24 * 60)
        // The starting x is width + tickSpacing / 2 + 10 * majorSpacing; with width 1 that is
        // about 1.203.
        var x = 1.0f * width + tickSpacing / 2 + majorSpacing * 20 / 2

        val thickness = lineThickness
        val minorTickHeight = 0.03f + thickness
        val mediumTickHeight = 0.05f + thickness
        val majorTickHeight = 0.075f + thickness

        // one tick (4 vertices, 12 floats) per iteration; every 10th is major, every 5th medium
        for(v in 0 until coords.size step 12) {
            val tickHeight = if (v / 12 % 10 == 0) {
                majorTickHeight
            } else if (v / 12 % 5 == 0) {
                mediumTickHeight
            } else {
                minorTickHeight
            }

            // Each tick is 0.01 wide, from x - 0.01 to x, and rises from thickness to tickHeight.
            coords[v + 0] = x
            coords[v + 1] = tickHeight
            coords[v + 2] = 0.0f
            coords[v + 3] = x
            coords[v + 4] = thickness
            coords[v + 5] = 0.0f
            coords[v + 6] = x - 0.01f
            coords[v + 7] = thickness
            coords[v + 8] = 0.0f
            coords[v + 9] = x - 0.01f
            coords[v + 10] = tickHeight
            coords[v + 11] = 0.0f

            x -= majorSpacing
        }

        val bb = ByteBuffer.allocateDirect(coords.size * 4)
        bb.order(ByteOrder.nativeOrder())

        val fb = bb.asFloatBuffer()
        fb.put(coords)
        fb.position(0)
        return fb
    }

    private fun createIndices(): ShortArray {
        val indices = ShortArray(720)
        val n = 4

        var index = 0
        var vertex = 0
        for (v in 0 until indices.size step 6) {
            indices[index + 0] = (vertex + 0).toShort()
            indices[index + 1] = (vertex + 1).toShort()
            indices[index + 2] = (vertex + 2).toShort()
            indices[index + 3] = (vertex + 0).toShort()
            indices[index + 4] = (vertex + 2).toShort()
            indices[index + 5] = (vertex + 3).toShort()
            index += 6
            vertex += n
        }

        return indices
    }

    private fun createIndexBuffer(): ShortBuffer {
        val bb = ByteBuffer.allocateDirect(indices.size * 2)
        bb.order(ByteOrder.nativeOrder())

        val ib = bb.asShortBuffer()
        ib.put(indices)
        ib.position(0)
        return ib
    }

    fun draw(mvpMatrix: FloatArray, positionLocation: Int, program: Int) {
        colorLocation = glGetUniformLocation(program, "vColor")
        mvpLocation = glGetUniformLocation(program, "uMVPMatrix")

        // Prepare the triangle coordinate data
        glEnableVertexAttribArray(positionLocation)

        // The translation is applied before the caller's matrix, so offset moves the ticks in
        // model units.
        Matrix.setIdentityM(translation, 0)
        Matrix.translateM(translation, 0, offset, 0f, 0f)
        Matrix.multiplyMM(transform, 0, mvpMatrix, 0, translation, 0)

        glVertexAttribPointer(
            positionLocation, 3,
            GL_FLOAT, false,
            stride, vertexBuffer
        )

        // Set color for drawing the triangle
        glUniform4fv(colorLocation, 1, color, 0)
        glUniformMatrix4fv(mvpLocation, 1, false, transform, 0)

        // Draw the triangle
        glDrawElements(GL_TRIANGLES, indices.size, GL_UNSIGNED_SHORT, indexBuffer)

        // Disable vertex array
        glDisableVertexAttribArray(positionLocation)
    }

    fun resetOffset() {
        offset = -(period * 6)
    }

    fun scrollTo(position: Int) {
        // pos is the tenths fraction of position: 23 gives 0.3.
        val pos = position.toFloat() / 10.0f % 1
        val even = position % 2 == 0
        offset = if (even) {
            // For position 24 with width 1, off is 4 and offset is -1.2 + 0.4 + 0.4 = -0.4;
            // scrollBy(-0.08) then scales by range 2 to give -0.56.
            if (position <= 60) {
                val off = (position % 10)
                (-(period * 6)) + period * ((position - off) / 10.0f) + off * period / 2
            } else {
                0f
            }
        } else {
            // For position 23, off is 3 and offset is -1.2 + 0.1 + 0.4 + 0.2 = -0.5, before the
            // same fractional scroll.
            if (position <= 60) {
                val off = (position % 10)
                (-(period * 6)) + period / 2 + period * ((position - off) / 10.0f) + period / 2 * (off - 1)
            } else {
                period / 2
            }
        }

        scrollBy(-(pos * period), position)
    }

    fun scrollBy(pos: Float, position: Int) {
        val diff = pos * range
        val newOffset = offset + diff
        val overflow = abs(newOffset) - period
        // Up to position 50 the offset is never wrapped. Above it, a result farther than one
        // period from 0 is pulled back by exactly one period, so -0.25 becomes -0.05 with period
        // 0.2.
        if (position <= 50) {
            offset = newOffset
        } else if (overflow >= 0) {
            offset = if (newOffset > 0) overflow else -overflow
        } else {
            offset = newOffset
        }
    }
}
