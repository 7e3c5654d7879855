/*
 * Draws three rectangles spanning x from -size to size with the shader program given to draw. Two
 * opaque white bars sit at the y ranges from startCoords and endCoords, then a black band at 0.2
 * alpha covers y 0.7 to 1.0. All three share one six-index buffer that turns a four-vertex quad
 * into two triangles, and their vertex buffers are built once at construction. draw looks up the
 * vColor and uMVPMatrix uniforms on each call and feeds positions through the attribute location
 * the caller passes.
 */
package app.gl

import android.opengl.GLES20.*
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class DualBar(private val size: Float) {
    private val indices = shortArrayOf(0, 1, 2, 0, 2, 3)
    // 3 coordinates per vertex * 4 bytes per float
    private val stride = 3 * 4
    private val topColor   = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
    private val bottomColor = floatArrayOf(0.0f, 0.0f, 0.0f, 0.2f)
    private var colorLocation = 0
    private var mvpLocation = 0

    private val vertexBuffers: Array<FloatBuffer> = createVertexBuffers()
    private val vertexBuffer: FloatBuffer = createVertexBuffer()
    /**
     * Property initializers run top to bottom, so indices must stay declared above this use of it.
     */
    private val indexBuffer: ShortBuffer = createIndexBuffer()

    /**
     * Each pair is (y1, y2) for one bar: 0.7 and 0.69 give a strip 0.01 high, and so do -0.99 and
     * -1.0.
     */
    fun startCoords(): FloatArray = floatArrayOf(0.7f, 0.69f)
    fun endCoords(): FloatArray = floatArrayOf(-0.99f, -1.0f)

    private fun createVertexBuffer(): FloatBuffer {
        // With size 0.5 this band covers x -0.5 to 0.5 and y 0.7 to 1.0 before the MVP matrix is
        // applied.
        val v1 = 1.0f * size
        val v2 = -1.0f * size
        val y1 = 1.0f
        val y2 = 0.7f
        val coords = floatArrayOf(
            v1, y1, 0.0f,
            v1, y2, 0.0f,
            v2, y2, 0.0f,
            v2, y1, 0.0f
        )

        val bb = ByteBuffer.allocateDirect(coords.size * 4)
        bb.order(ByteOrder.nativeOrder())

        val fb = bb.asFloatBuffer()
        fb.put(coords)
        fb.position(0)
        return fb
    }

    private fun createVertexBuffers(): Array<FloatBuffer> {
        val v1 = 1.0f * size
        val v2 = -1.0f * size

        fun createBuffer(y1: Float, y2: Float): FloatBuffer {
            val coords = floatArrayOf(
                v1, y1, 0.0f,
                v1, y2, 0.0f,
                v2, y2, 0.0f,
                v2, y1, 0.0f
            )

            val bb = ByteBuffer.allocateDirect(coords.size * 4)
            bb.order(ByteOrder.nativeOrder())

            val fb = bb.asFloatBuffer()
            fb.put(coords)
            fb.position(0)
            return fb
        }

        val startCoords = startCoords()
        val endCoords = endCoords()
        return arrayOf(
            createBuffer(startCoords[0], startCoords[1]),
            createBuffer(endCoords[0], endCoords[1])
        )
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

        // Both bars reuse indexBuffer and topColor; only the attribute pointer moves to the next
        // vertex buffer.
        for (i in 0..1) {
            glVertexAttribPointer(
                positionLocation, 3,
                GL_FLOAT, false,
                stride, vertexBuffers[i]
            )

            // Set color for drawing the triangle
            glUniform4fv(colorLocation, 1, topColor, 0)
            glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)

            // Draw the triangle
            glDrawElements(GL_TRIANGLES, indices.size, GL_UNSIGNED_SHORT, indexBuffer)
        }

        // The band from createVertexBuffer is drawn last, after the attribute pointer is switched
        // away from the second bar.
        glVertexAttribPointer(
            positionLocation, 3,
            GL_FLOAT, false,
            stride, vertexBuffer
        )

        glUniform4fv(colorLocation, 1, bottomColor, 0)
        glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)
        glDrawElements(GL_TRIANGLES, indices.size, GL_UNSIGNED_SHORT, indexBuffer)

        // Disable vertex array
        glDisableVertexAttribArray(positionLocation)
    }
}
