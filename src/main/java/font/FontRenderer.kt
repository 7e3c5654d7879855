/*
 * Renders the 95 printable ASCII glyphs into a bitmap atlas ten cells per row, uploads it as one
 * GL texture and links a shader pair that tints the atlas alpha with one color. loadFont runs once
 * with a current GL context. Drawing is then bracketed by begin, which binds program, texture,
 * color and matrix and enables two vertex arrays, and end, which disables them. drawText emits one
 * textured quad per glyph, and measureWidth sums the same advances.
 */
package font

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.opengl.GLES20
import android.opengl.GLUtils
import app.gl.ShaderCompiler
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws text in OpenGL ES 2 from a texture atlas of the printable ASCII characters, rendered once
 * from a font in the assets (the default typeface when the asset is missing). Coordinates are in
 * the units of the matrix passed to begin; y is the bottom of the text cell.
 */
class FontRenderer(private val assets: AssetManager) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Measured advance per glyph, indexed by char code minus 32; all zero until loadFont runs.
     */
    private val widths = FloatArray(CHAR_COUNT)
    private var cellWidth = 0
    private var cellHeight = 0
    private var atlasSize = 0
    private var textureId = 0
    private var program = 0
    private var positionHandle = 0
    private var texCoordHandle = 0
    private val quad: FloatBuffer =
        ByteBuffer.allocateDirect(6 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    /**
     * Renders the atlas for the font at size px, with padX/padY pixels around every glyph.
     * Returns false when the GL texture could not be made.
     */
    fun loadFont(file: String, size: Int, padX: Int, padY: Int): Boolean {
        // A missing or unreadable asset falls back to the default typeface instead of failing the
        // load.
        paint.typeface = try {
            Typeface.createFromAsset(assets, file)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
        paint.textSize = if (size > 0) size.toFloat() else DEFAULT_SIZE
        paint.color = Color.WHITE
        val metrics = paint.fontMetrics
        var maxWidth = 0f
        for (i in 0 until CHAR_COUNT) {
            widths[i] = paint.measureText((FIRST_CHAR + i).toChar().toString())
            maxWidth = maxOf(maxWidth, widths[i])
        }
        // Each cell is as wide as the widest glyph, truncated, plus padding on both sides; for
        // example, a widest glyph of 14.6 px with padX 2 gives 14 + 4 = 18.
        cellWidth = maxWidth.toInt() + 2 * padX
        cellHeight = (metrics.bottom - metrics.top).toInt() + 2 * padY
        // Smallest power of two that is at least ten times the larger cell side, which fits ten
        // columns and the ten rows that 95 glyphs need. For example, cells of 18 by 29 give 290;
        // 289 has top bit 256, which doubles to 512.
        atlasSize = Integer.highestOneBit(maxOf(cellWidth, cellHeight) * COLUMNS - 1) shl 1
        val bitmap = Bitmap.createBitmap(atlasSize, atlasSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (i in 0 until CHAR_COUNT) {
            val x = (i % COLUMNS) * cellWidth + padX
            // Glyph i goes to column i % 10 and row i / 10. Subtracting the negative metrics.top
            // places the baseline so the tallest ascent starts at padY.
            val y = (i / COLUMNS) * cellHeight + padY - metrics.top
            canvas.drawText((FIRST_CHAR + i).toChar().toString(), x.toFloat(), y, paint)
        }
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        if (textureId == 0) {
            bitmap.recycle()
            return false
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        bitmap.recycle()
        val vertexShader = ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER,
            "uniform mat4 uMVPMatrix;attribute vec4 vPosition;attribute vec2 aTexCoord;varying vec2 vTexCoord;" +
                "void main() {  vTexCoord = aTexCoord;  gl_Position = uMVPMatrix * vPosition;}")
        // Only the atlas alpha is sampled, so glyphs take the color passed to begin, with that
        // color's alpha scaled as well.
        val fragmentShader = ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER,
            "precision mediump float;uniform vec4 vColor;uniform sampler2D uTexture;varying vec2 vTexCoord;" +
                "void main() {  gl_FragColor = texture2D(uTexture, vTexCoord).w * vColor;}")
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        return true
    }

    /**
     * Width of the text in pixels at the loaded size; null for no text.
     */
    fun measureWidth(text: ByteArray?): Float? {
        text ?: return null
        // Bytes are signed, so codes above 127 turn negative and, like any code outside 32 to 126,
        // add no width.
        return text.fold(0f) { width, char -> width + widthOf(char.toInt()) }
    }

    fun begin(color: FloatArray, matrix: FloatArray) {
        GLES20.glUseProgram(program)
        // Locations are kept in fields for drawGlyph and end, so end must follow the begin whose
        // arrays it disables.
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition")
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord")
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "vColor"), 1, color, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, matrix, 0)
    }

    /**
     * Draws one quad per character, left to right from x. Null text draws nothing.
     */
    fun drawText(text: String?, x: Float, y: Float) {
        text ?: return
        var left = x
        for (char in text) {
            val index = char.code - FIRST_CHAR
            // Other characters draw nothing and add no width; for example, a tab (code 9) gives
            // index -23.
            if (index in 0 until CHAR_COUNT) {
                drawGlyph(index, left, y)
            }
            // Advances by the measured width, not the cell width, so neighbouring padded cells
            // overlap.
            left += widthOf(char.code)
        }
    }

    fun end() {
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
    }

    private fun widthOf(code: Int): Float =
        if (code - FIRST_CHAR in 0 until CHAR_COUNT) widths[code - FIRST_CHAR] else 0f

    private fun drawGlyph(index: Int, x: Float, y: Float) {
        // Cell corners in 0 to 1 texture units; for example, index 33 with cells of 18 by 29 in a
        // 512 atlas gives u0 = 54/512 and v0 = 87/512.
        val u0 = (index % COLUMNS) * cellWidth / atlasSize.toFloat()
        val v0 = (index / COLUMNS) * cellHeight / atlasSize.toFloat()
        val u1 = u0 + cellWidth / atlasSize.toFloat()
        val v1 = v0 + cellHeight / atlasSize.toFloat()
        val x1 = x + cellWidth
        val y1 = y + cellHeight
        // Two triangles; each vertex is x, y, u, v. The atlas rows run top down, GL y bottom up.
        val vertices = floatArrayOf(
            x, y, u0, v1, x1, y, u1, v1, x1, y1, u1, v0,
            x, y, u0, v1, x1, y1, u1, v0, x, y1, u0, v0
        )
        // put moves the position, so it is reset before GL reads. Starting the second pointer at 2
        // skips to the first u, and both pointers step 16 bytes per vertex.
        quad.position(0)
        quad.put(vertices)
        quad.position(0)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 4 * 4, quad)
        quad.position(2)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 4 * 4, quad)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6)
    }

    companion object {
        private const val FIRST_CHAR = 32
        private const val CHAR_COUNT = 95
        private const val COLUMNS = 10
        private const val DEFAULT_SIZE = 24f
    }
}
