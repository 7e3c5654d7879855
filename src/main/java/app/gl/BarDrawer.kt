/*
 * Draws a fixed grid of thin bars in one solid colour: seven vertical and two horizontal, each a
 * quad built once into its own direct vertex buffer when the drawer is constructed. Every quad
 * shares one six-index buffer that splits it into two triangles. draw issues one indexed draw call
 * per quad, using the caller's program, position attribute and MVP matrix.
 */
package app.gl

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class BarDrawer(
    val width: Float,
    val height: Float,
    colorRGB: FloatArray
) {

    /**
     * Uniform locations, looked up again from the given program on every draw call.
     */
    private var vColorHandle = 0
    private var mvpHandle = 0
    /**
     * createVertexBuffers sets this to the quad count. It must stay declared above vertexBuffers,
     * or its own initializer would run afterwards and reset it to 0.
     */
    private var drawCount = 0
    /**
     * Indices into each quad's four corners, forming triangles (0,1,2) and (0,2,3).
     */
    private val drawOrder = shortArrayOf(0, 1, 2, 0, 2, 3) //order
    /**
     * Three floats of 4 bytes each, matching the size 3 passed to glVertexAttribPointer.
     */
    private val vertexStride = 12 // bytes per vertex
    private val color = floatArrayOf(colorRGB[0], colorRGB[1], colorRGB[2], 1f)
    /**
     * These initializers read drawOrder and write drawCount, so they must come after those fields.
     */
    private val vertexBuffers = createVertexBuffers(this) // static buffers
    private var drawListBuffer = createDrawListBuffer(this)

    /**
     * Binds each quad's vertices to positionHandle and draws six unsigned-short indices. It
     * neither calls glUseProgram nor enables the attribute array, so the caller must already have
     * program in use and positionHandle enabled.
     */
    fun draw(mvpMatrix: FloatArray, positionHandle: Int, program: Int) {
        this.vColorHandle = GLES20.glGetUniformLocation(program, "vColor")
        this.mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")
        for (i in 0 until drawCount) {
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, vertexStride, vertexBuffers[i])
            GLES20.glUniform4fv(vColorHandle, 1, color, 0)
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.size, GLES20.GL_UNSIGNED_SHORT, drawListBuffer)
        }
    }

    companion object {

        private fun createDrawListBuffer(drawer: BarDrawer): ShortBuffer {
            // Six indices at 2 bytes each make 12 bytes. The buffer is direct and in native order
            // so GL can read it.
            val dlb = ByteBuffer.allocateDirect(drawer.drawOrder.size * 2) // 2 bytes in short
            dlb.order(ByteOrder.nativeOrder())
            val drawListBuffer = dlb.asShortBuffer()
            drawListBuffer.put(drawer.drawOrder)
            // put left the position at the end; rewinding lets GL read from the first index.
            drawListBuffer.position(0)
            return drawListBuffer
        }

        private fun createVertexBuffers(drawer: BarDrawer): Array<FloatBuffer> {
            // Vertical bar at the given x, running from the top down to -1.
            fun lineBuffer(middleX: Float): FloatBuffer {
                // For middleX 0 and width 2, startX is 0.005 and endX is 0.0.
                val startX = (middleX + 0.0025f) * drawer.width
                val endX = startX - 0.005f
                // Corners listed in drawOrder's index order, with the top at height and the bottom
                // fixed at -1.
                val coords = floatArrayOf(
                    startX, drawer.height, 0f,
                    startX, -1f, 0f,
                    endX, -1f, 0f,
                    endX, drawer.height, 0f
                )
                val bb = ByteBuffer.allocateDirect(coords.size * 4) // (# of coordinate values * 4 bytes per float)
                bb.order(ByteOrder.nativeOrder())
                val vertexBuffer = bb.asFloatBuffer()
                vertexBuffer.put(coords)
                vertexBuffer.position(0)
                return vertexBuffer
            }
            // Horizontal bar across the full width at the given y.
            fun wideBuffer(middleY: Float): FloatBuffer {
                // A band 0.005 thick centred on middleY. For middleY -0.53333336 it spans
                // -0.53583336 to -0.53083336.
                val upperY = middleY + 0.0025f
                val lowerY = upperY - 0.005f
                val coords = floatArrayOf(
                    drawer.width * 1f, upperY, 0f,
                    drawer.width * 1f, lowerY, 0f,
                    drawer.width * -1f, lowerY, 0f,
                    drawer.width * -1f, upperY, 0f
                )
                val bb = ByteBuffer.allocateDirect(coords.size * 4) // (# of coordinate values * 4 bytes per float)
                bb.order(ByteOrder.nativeOrder())
                val vertexBuffer = bb.asFloatBuffer()
                vertexBuffer.put(coords)
                vertexBuffer.position(0)
                return vertexBuffer
            }
            // Seven vertical bars from 0.8 down to -0.8 in steps of 0.26666668 (before scaling by
            // width), then horizontal bars at about 0.33333336 and -0.53333336. Array order is
            // draw order.
            val buffers: Array<FloatBuffer> = arrayOf(
                lineBuffer(3 * 0.26666668f),
                lineBuffer( 2 * 0.26666668f),
                lineBuffer(0.26666668f),
                lineBuffer(0f),
                lineBuffer(-0.26666668f),
                lineBuffer(2 * -0.26666668f),
                lineBuffer(3 * -0.26666668f),
                wideBuffer(2 * 0.26666668f - 0.2f),
                wideBuffer(2 * -0.26666668f)
            )
            drawer.drawCount = buffers.size
            return buffers
        }

    }

}
