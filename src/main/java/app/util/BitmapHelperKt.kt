/*
 * compressBitmap and resizeAsync work on the IO dispatcher and hand their result to a callback on
 * the main dispatcher, while scaleToFit and trimBitmap run on the calling thread. Each async
 * helper launches in a new CoroutineScope and returns its Job, which is the only handle for
 * cancelling it.
 */
package app.util

import android.graphics.Bitmap
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun compressBitmap(bitmap: Bitmap, completion: (File) -> Unit): Job {
    return CoroutineScope(Dispatchers.IO).launch {
        // The random name keeps concurrent calls apart; the file sits in the default temp
        // directory and passes to the completion.
        val tempFile = File.createTempFile(UUID.randomUUID().toString(), ".png")
        val fileOutputStream = FileOutputStream(tempFile)

        fileOutputStream.use {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        withContext(Dispatchers.Main) {
            completion(tempFile)
        }
    }
}

/**
 * Returns this when it already fits, a new bitmap when it must shrink, or null when a bound is not
 * positive or scaling throws. Example: 1000x500 into 200x200 has ratio 2, above the box ratio 1,
 * so the result is 200x100.
 */
fun Bitmap.scaleToFit(maxWidth: Int, maxHeight: Int): Bitmap? {
    var resizedBitmap: Bitmap? = null

    if (maxWidth > 0 && maxHeight > 0) {
        if (width <= maxWidth && height <= maxHeight) {
            return this
        }

        // Scales into the maxWidth x maxHeight box, keeping the aspect ratio
        val aspectRatio = width.toFloat() / height.toFloat()
        val newWidth: Int
        val newHeight: Int
        if (aspectRatio > maxWidth.toFloat() / maxHeight.toFloat()) {
            newWidth = maxWidth
            newHeight = (maxWidth / aspectRatio).toInt()
        } else {
            newHeight = maxHeight
            newWidth = (maxHeight * aspectRatio).toInt()
        }

        try {
            resizedBitmap = Bitmap.createScaledBitmap(this, newWidth, newHeight, true)
            // The source is recycled only after scaling succeeds, so callers must not use it
            // afterwards.
            recycle()
        } catch (e: IllegalArgumentException) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    return resizedBitmap
}

fun Bitmap.resizeAsync(targetWidth: Int = 200, targetHeight: Int = 100, onCompletion: (Bitmap?) -> Unit): Job {
    return CoroutineScope(Dispatchers.IO).launch {
        val resizedBitmap = scaleToFit(targetWidth, targetHeight)

        withContext(Dispatchers.Main) {
            onCompletion(resizedBitmap)
        }
    }
}

/**
 * Crops the border whose pixels are exactly 0 (fully transparent black); a fully transparent
 * bitmap keeps its full size, since no bound moves.
 */
fun Bitmap.trimBitmap(): Bitmap {
    var startWidth = 0
    var endWidth = width
    var startHeight = 0
    var endHeight = height

    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)

    // Scan from each side for the first non-transparent pixel
    outerLoop@ for (x in 0 until width) {
        for (y in 0 until height) {
            if (pixels[x + (y * width)] != 0x00000000) {
                startWidth = x
                break@outerLoop
            }
        }
    }
    outerLoop@ for (y in 0 until height) {
        for (x in startWidth until width) {
            if (pixels[x + (y * width)] != 0x00000000) {
                startHeight = y
                break@outerLoop
            }
        }
    }
    // End bounds are exclusive, hence the +1: a last opaque column 7 with start 2 gives a crop
    // width of 6.
    outerLoop@ for (x in width - 1 downTo startWidth) {
        for (y in height - 1 downTo startHeight) {
            if (pixels[x + (y * width)] != 0x00000000) {
                endWidth = x + 1
                break@outerLoop
            }
        }
    }
    outerLoop@ for (y in height - 1 downTo startHeight) {
        for (x in width - 1 downTo startWidth) {
            if (pixels[x + (y * width)] != 0x00000000) {
                endHeight = y + 1
                break@outerLoop
            }
        }
    }

    return Bitmap.createBitmap(this, startWidth, startHeight, endWidth - startWidth, endHeight - startHeight)
}
