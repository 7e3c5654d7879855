/*
 * Helpers for the upload: one picks a MIME type from a file's extension, falling back to a
 * default, and one turns a hex string into raw bytes.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.attachments

import android.webkit.MimeTypeMap
import java.io.File

/**
 * Get the mime file type
 *
 * @return string mime type
 */
internal fun File.getMimeType(defaultType: String = "application/octet-stream"): String {
    val extension: String? = MimeTypeMap.getFileExtensionFromUrl(this.toString())
    var type = defaultType
    if (extension != null) {
        val mime = MimeTypeMap.getSingleton()
        type = mime.getMimeTypeFromExtension(extension.lowercase()) ?: defaultType
    }
    return type
}

internal fun String.byteArrayFromHexString(): ByteArray {
    // Each pair of characters becomes one byte, so "0aff" gives 10 and -1 (0xff as a signed byte).
    // A non-hex pair throws NumberFormatException.
    return this.chunked(2)
        .map { it.uppercase().toInt(16).toByte() }
        .toByteArray()
}
