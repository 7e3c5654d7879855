/*
 * Builds an ellipse mesh once and draws it with OpenGL ES 2.0. The vertex buffer is filled at
 * construction from offset and size without any GL call. The shader program is compiled lazily on
 * the first draw, so draw and release need a current GL context. release frees the program and
 * shaders and sets program back to 0, so a later draw compiles them again.
 */
package app.gl

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws a filled ellipse of the given radii (size x and y) around offset, as a triangle fan of
 * segments slices, with its own shader program.
 */
class CircleRenderer(
    private val segments: Int,
    private val offset: FloatArray,
    private val color: FloatArray,
    private val size: FloatArray
) {
    /**
     * One centre vertex plus segments + 1 rim points. The last rim point sits at angle 2π and
     * repeats the first, which closes the fan. With 20 segments that is 22 vertices.
     */
    private val vertexCount = segments + 2
    private val vertexBuffer: FloatBuffer = createVertexBuffer()
    private var program = 0
    private var vertexShader = 0
    private var fragmentShader = 0

    private fun createVertexBuffer(): FloatBuffer {
        val vertices = FloatArray(vertexCount * 3)
        vertices[0] = offset[0]
        vertices[1] = offset[1]
        // A two-element offset places the shape at z 0.
        vertices[2] = offset.getOrElse(2) { 0f }
        for (i in 0..segments) {
            // segments must be above 0. With 0, every angle divides by zero and becomes NaN.
            val angle = 2.0 * Math.PI * i / segments
            vertices[(i + 1) * 3] = offset[0] + size[0] * Math.cos(angle).toFloat()
            vertices[(i + 1) * 3 + 1] = offset[1] + size[1] * Math.sin(angle).toFloat()
            vertices[(i + 1) * 3 + 2] = offset.getOrElse(2) { 0f }
        }
        // A direct buffer in native byte order, at 4 bytes per float, so GL can read the
        // coordinates from native memory.
        val vb = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        vb.put(vertices)
        vb.position(0)
        return vb
    }

    private fun ensureProgram() {
        // A program of 0 means it was never built or has been released.
        if (program != 0) return
        vertexShader = ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER,
            "uniform mat4 uMVPMatrix;attribute vec4 vPosition;void main() {  gl_Position = uMVPMatrix * vPosition;}")
        fragmentShader = ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER,
            "precision mediump float;uniform vec4 vColor;void main() {  gl_FragColor = vColor;}")
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
    }

    fun draw(mvpMatrix: FloatArray) {
        ensureProgram()
        GLES20.glUseProgram(program)
        val positionHandle = GLES20.glGetAttribLocation(program, "vPosition")
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer)
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "vColor"), 1, color, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount)
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    fun release() {
        if (program == 0) return
        GLES20.glDeleteProgram(program)
        GLES20.glDeleteShader(fragmentShader)
        GLES20.glDeleteShader(vertexShader)
        program = 0
    }
}
