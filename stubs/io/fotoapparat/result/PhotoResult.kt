// Stand-in for Fotoapparat (io.fotoapparat, a camera library), which no registry here serves:
// a picture being taken, as JPEG bytes.
package io.fotoapparat.result

import java.io.File

class PhotoResult internal constructor(private val jpeg: PendingResult<ByteArray>) {
    /** Writes the JPEG to file; done with Unit once written, or null if there was no picture. */
    fun saveToFile(file: File): PendingResult<Unit> = jpeg.then { file.writeBytes(it) }
}
