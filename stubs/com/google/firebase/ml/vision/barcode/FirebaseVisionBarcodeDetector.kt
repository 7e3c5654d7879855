// Stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetector, which no registry here serves:
// finds the barcodes and QR codes of a YUV camera frame (NV21 or YV12; the luminance plane is read)
// with ZXing on a background thread; the task's listeners run on the main thread.
package com.google.firebase.ml.vision.barcode

import android.graphics.ImageFormat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.util.concurrent.Executors

class FirebaseVisionBarcodeDetector internal constructor() {
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "barcode-detector").apply { isDaemon = true } }

    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> =
        Tasks.call(worker) { detect(image) }

    private fun detect(image: FirebaseVisionImage): List<FirebaseVisionBarcode> {
        val m = image.metadata
        require(m.format == ImageFormat.NV21 || m.format == ImageFormat.YV12) { "unsupported image format ${m.format}" }
        require(image.bytes.size >= m.width * m.height) { "fewer bytes than a ${m.width}x${m.height} image" }
        val (luminance, w, h) = upright(image.bytes, m.width, m.height, m.rotation)
        val bitmap = BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(luminance, w, h, 0, 0, w, h, false)))
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader())
                .decodeMultiple(bitmap, mapOf(DecodeHintType.TRY_HARDER to true))
        } catch (e: NotFoundException) {
            emptyArray()
        }
        return results.map { FirebaseVisionBarcode(it.text) }
    }

    /** The luminance plane turned clockwise by the given quarter turns, with its new size. */
    private fun upright(yuv: ByteArray, w: Int, h: Int, rotation: Int): Triple<ByteArray, Int, Int> {
        if (rotation == FirebaseVisionImageMetadata.ROTATION_0) return Triple(yuv, w, h)
        val out = ByteArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            val i = when (rotation) {
                FirebaseVisionImageMetadata.ROTATION_90 -> x * h + (h - 1 - y)
                FirebaseVisionImageMetadata.ROTATION_180 -> (h - 1 - y) * w + (w - 1 - x)
                else -> (w - 1 - x) * h + y
            }
            out[i] = yuv[y * w + x]
        }
        return if (rotation == FirebaseVisionImageMetadata.ROTATION_180) Triple(out, w, h) else Triple(out, h, w)
    }
}
