package mipmaps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * An icon of a pill view: a drawable drawn at scale times the pill's content height.
 */
data class Mipmap(@DrawableRes val resId: Int, val scale: Float = 1f) {

    fun toBitmap(context: Context, height: Float): Bitmap {
        val size = (height * scale).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        ContextCompat.getDrawable(context, resId)?.let {
            it.setBounds(0, 0, size, size)
            it.draw(Canvas(bitmap))
        }
        return bitmap
    }
}
