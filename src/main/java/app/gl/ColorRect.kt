/*
 * Draws a single solid-color rectangle with OpenGL ES 2.0. Its corners and its two-triangle index
 * list are built once, at construction, into native-order direct buffers. draw binds them to the
 * caller's program and position attribute, sets the color and MVP uniforms, and issues one indexed
 * draw.
 */
package app.gl

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class ColorRect constructor(
        private val width: Float,
        private val color: FloatArray,
        private val height: Float) {

    private val indices = shortArrayOf(0, 1, 2, 0, 2, 3)
    private val vertexStride = 3 * 4 // 4 bytes per float

    private val vertexBuffer: FloatBuffer = createVertexBuffer()
    /**
     * Initializers run in declaration order, so indices must stay above this line for
     * createIndexBuffer to see it.
     */
    private var indexBuffer: ShortBuffer = createIndexBuffer()
    private var colorHandle: Int = 0
    private var mvpHandle: Int = 0

    private fun createIndexBuffer(): ShortBuffer {
        val bb = ByteBuffer
                .allocateDirect(indices.size * 2) // (# of indices * 2 bytes per short)
        bb.order(ByteOrder.nativeOrder())

        val idx =  bb.asShortBuffer()
        idx.put(indices)
        idx.position(0)

        return idx
    }

    private fun createVertexBuffer(): FloatBuffer {
        val s = 0.0025f
        val margin = width * 0.005f

        // For width 400: x = 1.0, margin = 2.0 and tx = -1.0. The rectangle is always 0.005 ×
        // width wide, and its right edge sits at 0.0025 × width.
        val x = width * s
        val y = height

        val tx = x - margin

        val vertices = floatArrayOf(
                x,  0.7f, 0.0f,   // bottom right
                x,  y, 0.0f,   // top right
                tx, y, 0.0f,   // top left
                tx,  0.7f, 0.0f)  // bottom left


        val vb = ByteBuffer
                // (# of coordinate values * 4 bytes per float)
                .allocateDirect(vertices.size * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer()
        vb.put(vertices)
        vb.position(0)
        return vb
    }

    fun draw(mvpMatrix: FloatArray, positionHandle: Int, program: Int) {

        // Both locations are looked up on each call, so any program passed in only needs vColor
        // and uMVPMatrix uniforms.
        colorHandle = GLES20.glGetUniformLocation(program, "vColor")
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")

        GLES20.glEnableVertexAttribArray(positionHandle)

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer)

        GLES20.glUniform4fv(colorHandle, 1, color, 0)

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.size, GLES20.GL_UNSIGNED_SHORT,
                indexBuffer)

        GLES20.glDisableVertexAttribArray(positionHandle)

    }

}
