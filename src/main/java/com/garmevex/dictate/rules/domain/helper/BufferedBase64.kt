/*
 * Streams a file into Base64 piece by piece so the whole file never has to be in memory. Each read
 * of up to BUFFER_SIZE bytes is encoded without line wrapping, then passed to flush as the encoded
 * bytes and their length.
 */
package com.garmevex.dictate.rules.domain.helper

import android.util.Base64
import java.io.File

class BufferedBase64 {

    companion object {
        fun encode(file: File, flush: (ByteArray, Int) -> Unit) {

            val buffer = ByteArray(BUFFER_SIZE)

            file.inputStream().use { inputStream ->
                while (true) {
                    val length = inputStream.read(buffer, 0, BUFFER_SIZE)
                    if (length >= 0) {
                        Base64.encode(buffer, 0, length, Base64.NO_WRAP).apply {
                            flush(this, size)
                        }
                    } else {
                        break
                    }
                }
            }
        }

        /**
         * The size is a multiple of 3, so a full 3072-byte chunk encodes to exactly 4096
         * characters with no '=' padding in the middle of the output.
         */
        private const val BUFFER_SIZE = 3 * 1024
    }
}
