/*
 * Converts packed Android color ints to float RGB and appends an alpha to form RGBA.
 */
package app.gl

import android.graphics.Color

object ColorUtils {
    @JvmStatic
    fun toRgb(color: Int): FloatArray {
        // Channels are scaled from 0–255 to 0–1, so 255 gives 1.0 and 0 gives 0.0.
        val r = Color.red(color) / 255f
        val g = Color.green(color) / 255f
        val b = Color.blue(color) / 255f
        return floatArrayOf(r, g, b)
    }

    @JvmStatic
    fun withAlpha(rgb: FloatArray, alpha: Float): FloatArray {
        return floatArrayOf(rgb[0], rgb[1], rgb[2], alpha)
    }
}
