/*
 * Computes a file's MD5 by streaming it through Okio in 1 KB reads, and md5String renders the
 * digest as hex.
 */
package com.garmevex.dictate.rules.domain.helper

import com.garmevex.dictate.rules.helper.toHexString
import java.io.File
import java.security.MessageDigest
import okio.BufferedSource
import okio.buffer
import okio.source

@OptIn(ExperimentalUnsignedTypes::class)
fun File.md5(): ByteArray {
    val source: BufferedSource = this.source().buffer()
    source.use { source ->
        val md5: MessageDigest = MessageDigest.getInstance("MD5")
        val buf = ByteArray(1024)
        // The loop ends only when read returns -1 at end of file; reads of 0 bytes just repeat.
        do {
            val size = source.read(buf)
            if (size > 0) {
                md5.update(buf, 0, size)
            }
        } while (size != -1)
        // The digest is always 16 bytes.
        return md5.digest()
    }
}

fun File.md5String() = md5().toHexString()
