package mipmaps

import android.graphics.Bitmap

/**
 * The bitmaps of the mipmaps drawn so far, made once each.
 */
object MipmapCache {
    private val bitmaps = HashMap<Mipmap, Bitmap>()

    fun getBitmap(mipmap: Mipmap, create: (Mipmap) -> Bitmap): Bitmap =
        bitmaps.getOrPut(mipmap) { create(mipmap) }
}
