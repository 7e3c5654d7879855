/*
 * Feeds a file's bytes as PCM input to an encoder and writes the encoded output to a .ogg file in
 * the target directory. The constructor opens both streams and skips the leading header when the
 * file is long enough. The caller pulls input through readPCMData, pushes encoded bytes through
 * writeVorbisData, and reports start and end through start, stop or stopEncoding. A read failure
 * is only recorded in mReadFailed, and stop later turns it into onError.
 */
package io.tpro.oggvorbisandroid.encoder

import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File

class FileEncode(file: File, targetDirectory: File, encodeCallback: EncodeCallback) : EncodeFeed {

    private val mInput: BufferedSource
    private val mOutput: BufferedSink
    private val mOggFile: File
    private var mInputBytesToRead = 0L
    private val fileSource: Source
    private val oggFileSink: Sink
    private val encodeCallback: EncodeCallback
    private var mReadFailed = false

    init {
        this.encodeCallback = encodeCallback
        // The output name drops the input name's last four characters and appends ".ogg", so
        // "take.wav" becomes "take.ogg".
        mOggFile = File(
            targetDirectory, file.name.run { removeRange(length - 4, length).toString() } + ".ogg"
        )
        if (mOggFile.exists()) mOggFile.delete()
        mInputBytesToRead = file.length()
        fileSource = file.source()
        mInput = fileSource.buffer()
        // If the output cannot be opened, the input source is closed before rethrowing so it is
        // not left open.
        oggFileSink = try {
            mOggFile.sink()
        } catch (e: Exception) {
            fileSource.close()
            throw e
        }
        mOutput = oggFileSink.buffer()

        if (!mInput.exhausted()) {
            // The header is skipped only when the file holds at least 44 bytes. A 1044-byte file
            // leaves 1000 bytes to read, while a shorter file is read whole.
            if (mInputBytesToRead >= SKIP_WAV_HEADER_SIZE.toLong()) {
                mInput.skip(SKIP_WAV_HEADER_SIZE.toLong())
                mInputBytesToRead -= SKIP_WAV_HEADER_SIZE
            }
        }
    }

    override fun readPCMData(pcmDataBuffer: ByteArray, maxBytes: Int): Long {
        try {
            if (mInputBytesToRead <= 0) return 0L
            // Reads at most maxBytes. When fewer bytes remain, only the remainder is requested:
            // with 300 left and maxBytes 1024, at most 300 are read.
            if (mInputBytesToRead >= maxBytes) {
                val num_bytes_read = mInput.read(pcmDataBuffer, 0, maxBytes)
                mInputBytesToRead -= num_bytes_read.toLong()
                return num_bytes_read.toLong()
            } else {
                val num_read_bytes = mInput.read(pcmDataBuffer, 0, mInputBytesToRead.toInt())
                // A read of 0 or -1 before the expected count is reached zeroes the counter, so
                // later calls return 0 at once.
                if (num_read_bytes <= 0) {
                    mInputBytesToRead = 0L
                    return 0
                }
                mInputBytesToRead -= num_read_bytes.toLong()
                return num_read_bytes.toLong()
            }
        } catch (_: Exception) {
            // A read error returns 0 to end the input and is reported through onError at stop.
            mReadFailed = true
            return 0L
        }
    }

    override fun writeVorbisData(vorbisData: ByteArray, vorbisSize: Int): Int {
        if (vorbisSize > 0) {
            mOutput.write(vorbisData, 0, vorbisSize)
            mOutput.flush()//Critical action
        }
        // Returns the given size whether or not anything was written.
        return vorbisSize
    }

    /**
     * Same closing order as stopEncoding; only the callback differs, onCompleted instead of
     * onError unless a read failed.
     */
    override fun stop() {
        mOutput.close()
        oggFileSink.close()
        mInput.close()
        fileSource.close()
        if (mReadFailed) encodeCallback.onError() else encodeCallback.onCompleted()
    }

    /**
     * Closes the buffered streams before their underlying ones and always reports onError,
     * whatever happened during reading.
     */
    override fun stopEncoding() {
        mOutput.close()
        oggFileSink.close()
        mInput.close()
        fileSource.close()
        encodeCallback.onError()
    }

    override fun start() {
        encodeCallback.onStarted()
    }

    companion object {
        /**
         * Number of bytes dropped from the start of the input before PCM reading begins.
         */
        private const val SKIP_WAV_HEADER_SIZE = 44
    }
}
