/*
 * Draws one thin horizontal strip from x -size to size and y -0.11 to -0.1 in light grey at 0.4
 * alpha. Its direct, native-order vertex and index buffers are built once when the object is
 * created. draw reads the vColor and uMVPMatrix uniform locations from the passed program on each
 * call. It then points the passed position attribute at the four vertices, uploads the color and
 * the caller's matrix unchanged, draws two triangles and disables the attribute again.
 */
package app.gl

import android.opengl.GLES20.*
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class Marker(private val size: Float) {
    private val indices = shortArrayOf(0, 1, 2, 0, 2, 3)
    // 3 coordinates per vertex * 4 bytes per float
    private val stride = 3 * 4
    private val color = floatArrayOf(0.8f, 0.8f, 0.8f, 0.4f)
    private var colorLocation = 0
    private var mvpLocation = 0

    private val vertexBuffer: FloatBuffer = createVertexBuffer()
    private val indexBuffer: ShortBuffer = createIndexBuffer()

    private fun createVertexBuffer(): FloatBuffer {
        val v1 = 1.0f * size
        val v2 = -1.0f * size
        val y1 = -0.1f
        val y2 = -0.11f
        val coords = floatArrayOf(
            v1, y1, 0.0f,
            v1, y2, 0.0f,
            v2, y2, 0.0f,
            v2, y1, 0.0f
        )

        // Four vertices of three floats take 48 bytes; the buffer is direct because GL reads
        // client vertex arrays from native memory.
        val bb = ByteBuffer.allocateDirect(coords.size * 4)
        bb.order(ByteOrder.nativeOrder())

        val fb = bb.asFloatBuffer()
        fb.put(coords)
        fb.position(0)
        return fb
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
        glVertexAttribPointer(
            positionLocation, 3,
            GL_FLOAT, false,
            stride, vertexBuffer
        )

        // Set color for drawing the triangle
        glUniform4fv(colorLocation, 1, color, 0)
        glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)

        // Draw the triangle
        glDrawElements(GL_TRIANGLES, indices.size, GL_UNSIGNED_SHORT, indexBuffer)

        // Disable vertex array
        glDisableVertexAttribArray(positionLocation)
    }
}
