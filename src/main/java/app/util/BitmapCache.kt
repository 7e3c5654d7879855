/*
 * Keeps view snapshots in a memory cache whose size is counted in kilobytes. cacheSnapshot draws a
 * view's background, or white when it has none, and then its content into a bitmap. It stores that
 * bitmap under the key from getCacheKey, and getSnapshot reads it back. Every call uses that same
 * key, so each new snapshot replaces the last one.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.util.LruCache
import java.util.concurrent.Semaphore

object BitmapCache : LruCache<String, Bitmap>(getMaxCacheSize()) {
    private fun drawViewToBitmap(view: View): Bitmap {
        if (view.width != 0 && view.height != 0) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) bgDrawable.draw(canvas)
            else canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return bitmap
        } else {
            // A view that has not been laid out yet is drawn later on its own thread, and this
            // thread blocks on the semaphore until that posted draw has run.
            var snapshot: Bitmap? = null
            val semaphore = Semaphore(0)
            // Draw on the view's thread and wait for the result.
            view.post {
                snapshot = drawViewToBitmap(view)
                semaphore.release()
            }
            semaphore.acquire()
            return snapshot!!
        }
    }

    fun cacheSnapshot(view: View) {
        if ((view.width == 0 || view.height == 0) && Looper.myLooper() == Looper.getMainLooper()) {
            // Waiting here would hold the thread the draw runs on, so cache once the queue gets to it.
            view.post { if (view.width != 0 && view.height != 0) put(getCacheKey(), drawViewToBitmap(view)) }
            return
        }
        put(getCacheKey(), drawViewToBitmap(view))
    }
    fun getSnapshot(): Bitmap? = get(getCacheKey())
    /**
     * Counts kilobytes to match the cache limit: a 1080x1920 RGB_565 bitmap has 2160 row bytes, so
     * 2160*1920/1024 = 4050.
     */
    override fun sizeOf(key: String, value: Bitmap): Int = (value.rowBytes) * value.height / 1024
}
