/*
 * Creates a shader object of the given GL type, compiles the source and returns its handle; any
 * failure throws RuntimeException.
 */
package app.gl

import android.opengl.GLES20.*

object ShaderCompiler {
    @JvmStatic
    fun compileShader(type: Int, shaderSource: String): Int {
        val shader = glCreateShader(type)
        if (shader == 0) {
            throw RuntimeException("Error creating shader!")
        }

        glShaderSource(shader, shaderSource)
        glCompileShader(shader)
        val compileStatus = IntArray(1)
        glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0)
        // On a failed compile the info log is read before the shader is deleted and is put in the
        // exception message.
        if (compileStatus[0] == 0) {
            val infoLog = glGetShaderInfoLog(shader)
            glDeleteShader(shader)
            throw RuntimeException("Error compiling shader: $infoLog")
        }
        return shader
    }
}
