package app.gl

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * A quad spanning x from 0 to [width] and y between [top] and [bottom]
 */
class ColoredQuad(
    private val width: Float,
    private val color: FloatArray,
    private val top: Float,
    private val bottom: Float
) {
    /**
     * Corners are listed top-right, bottom-right, bottom-left, top-left, so these two triangles
     * cover the quad.
     */
    private val indices = shortArrayOf(0, 1, 2, 0, 2, 3)
    // 3 coordinates per vertex * 4 bytes per float
    private val stride = 3 * 4

    private val vertexBuffer: FloatBuffer = createVertexBuffer()
    private val indexBuffer: ShortBuffer = createIndexBuffer()

    /**
     * Four RGBA values per vertex: red, green, blue, magenta. This must stay above colorBuffer,
     * since property initializers run in order and colors would still be null.
     */
    private var colors = floatArrayOf(
        1.0f, 0.0f, 0.0f, 1.0f,
        0.0f, 1.0f, 0.0f, 1.0f,
        0.0f, 0.0f, 1.0f, 1.0f,
        1.0f, 0.0f, 1.0f, 1.0f,
    )
    private var colorBuffer: FloatBuffer = createColorBuffer()

    /**
     * 16 floats at 4 bytes each need 64 bytes.
     */
    private fun createColorBuffer(): FloatBuffer {
        // (number of coordinate values * 4 bytes per float)
        val byteBuffer = ByteBuffer.allocateDirect(colors.size * 4)
        // use the device hardware's native byte order
        byteBuffer.order(ByteOrder.nativeOrder())

        // create a floating point buffer from the ByteBuffer
        val fb = byteBuffer.asFloatBuffer()
        // add the coordinates to the FloatBuffer
        fb.put(colors)
        // set the buffer to read the first coordinate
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

    private fun createVertexBuffer(): FloatBuffer {
        // For example, width 2, top 0.5 and bottom 0 give corners (2, 0.5), (2, 0), (0, 0), (0,
        // 0.5).
        val coords = floatArrayOf(
            1.0f * width, top, 0.0f, // top right
            1.0f * width, bottom, 0.0f, // bottom right
            0.0f * width, bottom, 0.0f, // bottom left
            0.0f * width, top, 0.0f
        ) // top left

        // (number of coordinate values * 4 bytes per float)
        val byteBuffer = ByteBuffer.allocateDirect(coords.size * 4)
        // use the device hardware's native byte order
        byteBuffer.order(ByteOrder.nativeOrder())

        // create a floating point buffer from the ByteBuffer
        val fb = byteBuffer.asFloatBuffer()
        // add the coordinates to the FloatBuffer
        fb.put(coords)
        // set the buffer to read the first coordinate
        fb.position(0)
        return fb
    }

}
