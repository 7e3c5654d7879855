package app.gl

import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Caches the amplitude samples by storing the float values as bytes on disk.
 * Allows inserting, overwriting, or appending amplitude samples.
 */
class AmplitudeCache {

    private var uuid: String = ""
    private var directory: File? = null
    private var file: File? = null
    private var raf: RandomAccessFile? = null
    private var cachedLength = -1L

    // Length of the file rounded down to whole 4 byte samples.
    private val payloadLength: Long
        get() = raf!!.length() - raf!!.length() % 4

    /**
     * Points the cache at its file in the directory, creating the file if it is missing.
     */
    fun open(directory: File?, uuid: String) {
        // A null directory makes the file name resolve against the working directory.
        this.directory = directory
        this.uuid = uuid
        file = File(directory, "$uuid.tpamp")
        if (!file!!.exists()) {
            file!!.createNewFile()
        }
    }

    fun hasData(): Boolean {
        return (file?.length() ?: 0L) != 0L
    }

    fun isReadable(): Boolean {
        return file?.canRead() ?: false
    }

    /**
     * Decode the FloatArray from the cache file.
     */
    fun readFloats(): FloatArray {
        val file = file ?: throw NullPointerException("File is null, you must load file to read it.")
        val fileSize = file.length()
        if (fileSize <= 0) {
            return FloatArray(0)
        }
        // A trailing partial sample still gets a slot: 10 bytes give 3 floats, the last left 0
        // when readInt fails on the 2 leftover bytes.
        val fileSizeOverhead = fileSize % 4
        val descendingPadding = fileSizeOverhead
        val ascendingPadding = 4 - fileSizeOverhead
        val arrayContainer = FloatArray((fileSize + if (descendingPadding != 0L) ascendingPadding else 0L).div(4).toInt())
        val source = file.source()
        val buffer = source.buffer()
        if (buffer.exhausted()) {
            buffer.close()
            return FloatArray(0)
        }
        var i = 0
        var errored = false
        // Reading stops at the first failure; that slot and all later ones keep 0.
        do {
            try {
                // Samples are stored as big-endian int bits, the order both
                // RandomAccessFile.writeInt and okio writeInt use.
                arrayContainer[i] = Float.fromBits(buffer.readInt())
            }
            catch (t: Exception) {
                // For empty or corrupt files amplitudes should be 0.
                arrayContainer[i] = 0f
                errored = true
            }
            i++
        }
        while (!buffer.exhausted() && !errored)
        buffer.close()
        source.close()
        return arrayContainer
    }

    /**
     * Writes a float sample to the cache file as the mode asks.
     */
    @Throws(Exception::class)
    fun write(mode: CacheAppendMode, value: Float) {
        val file = file ?: throw NullPointerException("File is null, you must load file to open it.")
        // payloadLength reads through raf, so raf is opened before any branch below.
        raf = RandomAccessFile(file, "rw")
        try {
        when (mode) {
            is CacheAppendMode.Insert -> {
                val sampleIndex = mode.sampleCount * 4L
                val originalSrc = File(directory, "${uuid}_temp.tpamp")
                val originalDst = RandomAccessFile(originalSrc, "rw")
                try {
                // Only whole samples after the index are copied, and the truncate drops trailing
                // partial bytes. With 22 bytes and sampleCount 2, 12 bytes move.
                val originalLength = payloadLength - sampleIndex
                val srcChannel = raf!!.channel
                val dstChannel = originalDst.channel
                // Create a temporary file with everything from a specified index onward.
                srcChannel.transferTo(sampleIndex, originalLength, dstChannel)
                // Truncate the amplitude cache file to the sample index.
                srcChannel.truncate(sampleIndex)
                // Insert the new amplitude sample at a specified index.
                raf!!.seek(sampleIndex)
                raf!!.writeInt(value.toBits())
                // Append the rest of the amplitudes from the specified sample index onward.
                val dataStart = raf!!.filePointer
                // transferTo left the temp channel at its end, so it is rewound before being read
                // back.
                dstChannel.position(0)
                srcChannel.transferFrom(dstChannel, dataStart, originalLength)
                // Close the streams.
                srcChannel.close()
                dstChannel.close()
                } finally {
                originalDst.close()
                // Delete the temporary file.
                originalSrc.delete()
                }
            }
            is CacheAppendMode.Overwrite -> {
                // We can overwrite the amplitude sample at an existing index in the file.
                val sampleIndex = mode.sampleCount * 4L
                val fileLength = payloadLength
                // An index equal to the payload length writes one sample past the end, which
                // appends.
                if (fileLength >= sampleIndex) {
                    // Overwrite the amplitude sample at the index.
                    raf!!.seek(sampleIndex)
                    raf!!.writeInt(value.toBits())
                }
                else {
                    // The index is past the end, so append.
                    raf!!.seek(fileLength)
                    raf!!.writeInt(value.toBits())
                }
            }
            is CacheAppendMode.Append -> {
                // Writing at the rounded-down length overwrites a trailing partial sample: a
                // 10-byte file gets it at byte 8 and ends at 12.
                raf!!.seek(payloadLength)
                raf!!.writeInt(value.toBits())
            }
        }
        } finally {
            raf?.close()
        }
    }

    companion object {

        private fun isCacheFile(file: File): Boolean {
            // Only empty .tpamp files match, so caches holding samples are never deleted here.
            return file.length() == 0L && file.extension == "tpamp"
        }

        fun deleteEmptyCaches(fileDir: File) {
            val caches = fileDir.listFiles { file -> isCacheFile(file) } ?: emptyArray()
            caches.forEach { file -> file.delete() }
        }

        /**
         * Deletes the caches left without a recording: empty ones, and those with no layer file
         * (<uuid>_<n>.pcm) beside them.
         */
        fun purge(fileDir: File) {
            val caches = fileDir.listFiles { file -> file.extension == "tpamp" } ?: emptyArray()
            caches.filter { cache ->
                cache.length() == 0L ||
                    fileDir.listFiles { file -> file.name.startsWith(cache.nameWithoutExtension + "_") }.isNullOrEmpty()
            }.forEach { cache -> cache.delete() }
        }

        /**
         * Encode the FloatArray to the cache file.
         */
        @Throws(IOException::class)
        fun writeFloats(fileDir: File, uuid: String, array: FloatArray) {
            val file = File(fileDir, "$uuid.tpamp")
            if (file.exists()) {
                // The sink opens in append mode, so the old file is removed first to start from
                // zero bytes.
                file.delete()
            }
            val sink = file.sink(true)
            val buffer = sink.buffer()
            array.forEach { buffer.writeInt(it.toBits()) }
            buffer.close()
            sink.close()
        }

    }

}
