package com.garmevex.dictate.rules.domain.mixer

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.roundLastNumberDiffZero
import okio.Buffer
import okio.BufferedSource
import okio.appendingSink
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToLong

/**
 * # Create Master File
 * This function is responsible for creating the master file from the layers.
 *
 * @param sampleRate The sample rate of the audio recording.
 * @param byteRate The byte rate of the audio recording.
 * @param directory The directory where the master file will be saved.
 * @param uuid The uuid of the recording.
 * @param layers The layers of the recording.
 * @param track Track the duration of the mix
 * @return The master file result
 */
@Throws(IOException::class)
fun createMasterFile(
    sampleRate: Int,
    byteRate: Int,
    directory: String,
    uuid: String,
    layers: List<Layer>,
    track: Boolean = true,
) = createMasterFile(
    sampleRate = sampleRate,
    byteRate = byteRate,
    directory = directory,
    uuid = uuid,
    layers = layers,
    exactOffset = false,
    track = track,
)

/**
 * Byte rate of 16 bit mono audio for the given sample rate (48000 if zero).
 */
fun getByteRateFromSampleRate(sampleRate: Int): Int =
    (if (sampleRate == 0) 48000 else sampleRate) * 16 * 1 / 8

/**
 * # Overwrite layer
 * This function is responsible for overwriting the audio data in the master file
 *
 * @param dir The directory where the master file is saved.
 * @param tempFile The master file of the recording.
 * @param tempFileLength The length of the master file.
 * @param offset The offset of the master file.
 * @param layerSource The BufferedSource of the layer to be written.
 * @param layerLength The length of the layer to be written.
 */
private fun overwriteLayer(
    dir: File,
    tempFile: File,
    tempFileLength: Long,
    offset: Long,
    layerSource: BufferedSource,
    layerLength: Long
) {
    // Result is prefix + layer + tail. For example, a 1000-byte file with offset 200 and a
    // 300-byte layer gives 200 + 300 + 500 = 1000 bytes. With a 1000-byte layer it gives 200 +
    // 1000 = 1200, because the layer consumes the whole rest.
    val tempFileFirst = File(dir, TEMP_FIRST_OVERWRITE)
    val tempFileLast = File(dir, TEMP_LAST_OVERWRITE)

    // delete helper files
    if (tempFileFirst.exists()) tempFileFirst.delete()
    if (tempFileLast.exists()) tempFileLast.delete()


    try {
        var hasLast = false
        var first = 0L
        // With a negative offset no split is made, and tempFile is rewritten from the layer alone.
        if (offset >= 0) {

            // Read data from the original file until the starting point of the write operation
            val tempSource = tempFile.source()
            val tempBuffer = tempSource.buffer()

            if (offset > 0) {
                // Clamped to the file length because okio's write(source, byteCount) throws
                // EOFException if fewer bytes remain.
                first = if (offset < tempFileLength) offset else tempFileLength

                val firstSink = tempFileFirst.sink()
                val firstBuffer = firstSink.buffer()
                firstBuffer.write(tempBuffer, first)
                firstBuffer.close()
                firstSink.close()
            }
            if (!tempBuffer.exhausted()) {
                // At this point, last is the number of bytes after the prefix.
                var last = tempFile.length() - first

                /*
                 * When writing from the start, or when the rest is longer than the layer,
                 * only the layer's length is skipped
                 */
                if (first <= 0 || last - layerLength > 0)
                    // Otherwise last keeps the remaining length, so a layer longer than the rest
                    // replaces all of it.
                    last = layerLength
                // skip the part that will be overwritten by layer
                if (last > 0 && !tempBuffer.exhausted()) {
                    // When writing from the start, a layer at least as long as the file skips all
                    // of it. skip() throws EOFException past the end, so it is never asked for
                    // more than remains.
                    val length = tempFile.length()
                    if (last >= length)
                        tempBuffer.skip(length)
                    else
                        tempBuffer.skip(last)
                }
                // write last part
                if (!tempBuffer.exhausted()) {
                    val lastSink = tempFileLast.appendingSink()
                    val lastBuffer = lastSink.buffer()
                    lastBuffer.writeAll(tempBuffer)
                    lastBuffer.close()
                    lastSink.close()
                    // This tells the rewrite below to append the saved tail.
                    hasLast = true
                }
            }

            // The reader must be closed before tempFile is deleted and reopened for writing.
            tempBuffer.close()
            tempSource.close()
            // delete temp file
            tempFile.delete()
        }

        // first part
        val firstSource =
            if (tempFileFirst.exists() && tempFileFirst.length() > 0)
                tempFileFirst.source().buffer()
            else null


        // tempFile was deleted above (when offset >= 0), so this sink starts a fresh file.
        val sink = tempFile.sink()
        val sinkBuffer = sink.buffer()

        // write first part if exists, and overwrite part with the new audio part
        arrayOf(firstSource, layerSource).filterNotNull().forEach { data ->
            if (!data.exhausted()) sinkBuffer.writeAll(data)
            data.close()
        }
        // write last part if exists
        if (hasLast) {
            val lastSource = tempFileLast.source()
            val lastBuffer = lastSource.buffer()
            sinkBuffer.writeAll(lastBuffer)
            lastBuffer.close()
            lastSource.close()
        }

        sinkBuffer.close()
        sink.close()
    } catch (e: Exception) {
        // Errors are reported and passed on to the caller.
        LoggerDelegate.emitter?.invoke(e)
        throw e
    } finally {
        // Helper files are removed on both success and failure.
        tempFileFirst.delete()
        tempFileLast.delete()
    }
}

/**
 * # Insert layer
 * This function is responsible for inserting the audio data in the master file
 *
 * @param dir The directory where the master file is saved.
 * @param tempFile The master file of the recording.
 * @param offset The offset of the master file.
 * @param layerSource The BufferedSource of the layer to be written.
 */
private fun insertLayer(
    dir: File,
    tempFile: File,
    offset: Long,
    layerSource: BufferedSource
) {
    // These names differ from the overwrite helpers, so the two modes never read each other's
    // leftovers.
    val tempFileFirst = File(dir, TEMP_FIRST_INSERT)
    val tempFileLast = File(dir, TEMP_LAST_INSERT)

    // delete helper files
    tempFileFirst.delete()
    tempFileLast.delete()

    try {
        // Read data from the original file until the starting point of the write operation
        run {
            val firstSink = tempFileFirst.sink()
            val firstBuffer = firstSink.buffer()

            val lastSink = tempFileLast.sink()
            val lastBuffer = lastSink.buffer()

            // If tempFile is empty or absent, both helpers stay empty and the result is the layer
            // alone.
            val length = tempFile.length()

            if (length > 0) {
                val tempSource = tempFile.source()
                val tempBuffer = tempSource.buffer()
                // Clamped like the overwrite prefix to avoid EOFException. For example, length
                // 1000 and offset 400 split into 400 + 600, and the layer goes between them.
                firstBuffer.write(tempBuffer, if (offset >= length) length else offset)
                if (!tempBuffer.exhausted())
                    lastBuffer.writeAll(tempBuffer)
                tempBuffer.close()
                tempSource.close()
                // delete temp file
                tempFile.delete()
            }

            // Closing flushes the helper files before they are reopened as sources below.
            firstBuffer.close()
            firstSink.close()
            lastBuffer.close()
            lastSink.close()
        }

        val firstSource = tempFileFirst.source()
        val firstBuffer = firstSource.buffer()
        val lastSource = tempFileLast.source()
        val lastBuffer = lastSource.buffer()

        val sink = tempFile.sink()
        val sinkBuffer = sink.buffer()

        // The write order is prefix, layer, tail. The layer is inserted, so the file grows by the
        // layer's length.
        arrayOf(firstBuffer, layerSource, lastBuffer).forEach { data ->
            if (!data.exhausted()) sinkBuffer.writeAll(data)
            data.close()
        }

        sinkBuffer.close()
        sink.close()

        firstSource.close()
        lastSource.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        throw e
    } finally {
        tempFileFirst.delete()
        tempFileLast.delete()
    }
}

/**
 * Map layers.
 * For each layer, collect the byte ranges covered by the layers that follow it,
 * and check that the segments between those ranges are valid.
 *
 * @param byteRate The byte rate of the audio recording.
 * @param bytesCount The byte count of each layer.
 * @param layers The layers of the recording.
 * @return The list of mapped layers, with the same size as the layers list.
 */
fun mapLayers(byteRate: Int, bytesCount: List<Long>, layers: List<Layer>): List<MappedLayer> {
    // position indexes both bytesCount and mappedLayers, so positions must be 0 until size-1 with
    // no duplicates.
    if (bytesCount.size != layers.size) error("The number of bytesCount and layers must be the same")

    if (layers.isEmpty())
        return emptyList()
    else if (layers.size == 1) {
        // A single layer maps to one range covering all of its bytes.
        return listOf(MappedLayer(mutableListOf(RecordingPoints(0, bytesCount[0]))))
    }

    /**
     * Create a list of MappedLayers
     * for each layer position, that will contain all the points
     * that one layer will affect in the layers array
     */
    val mappedLayers = ArrayList<MappedLayer>(layers.size)
    // Pre-filled so mappedLayers can be indexed by position in any order.
    repeat(layers.size) {
        mappedLayers.add(MappedLayer(mutableListOf()))
    }

    layers.forEach { currentLayer ->
        val currentMappedLayer = mappedLayers[currentLayer.position]
        // -1 means no later layer has been seen yet for this layer.
        var previousValue: Long = -1
        layers.forEach { layer ->
            if (layer.position > currentLayer.position) {
                val start = layer.startTime * byteRate / 1000
                var end = start + bytesCount[layer.position]

                if (previousValue != -1L) {
                    // Ends never decrease in list order. For example, ranges (100, 300) then (200,
                    // 250) become (100, 300) and (200, 300).
                    end = max(previousValue, end)
                }
                previousValue = end
                currentMappedLayer.map.add(RecordingPoints(start, end))
            }
        }
    }

    // well holds the gaps around the covered ranges. With map [(100,300),(500,600)] and 1000 bytes
    // it is (0,100), (300,500), (600,1000). Only the check and the log use it; the returned list
    // holds the ranges.
    mappedLayers.forEachIndexed { currentIndex, layer ->
        // calculate offsets for each layer, they need to be contiguous
        val well = MutableList(layer.map.size + 1) { RecordingPoints(-1, -1) }

        var previous = 0L
        val bytesCountForLayer = bytesCount[currentIndex]
        layer.map.forEachIndexed { index, current ->
            val newJeo = well[index]
            if (index == 0) {
                previous = current.end
                newJeo.start = 0
                newJeo.end = current.start
            } else {
                newJeo.start = previous
                newJeo.end = current.start
                previous = current.end
            }
        }

        well.lastOrNull()?.also {
            // the last segment runs from the end of the last range to the end of the layer
            it.start = previous
            it.end = bytesCountForLayer
        }

        /**
         * Make sure that every number in every point is correct
         * else abort
         */
        val invalid = { well.firstOrNull { it.start == -1L || it.end == (-1).toLong() } }
        // Any field still at -1 aborts with IllegalStateException.
        val toRemove = invalid()
        if (toRemove != null)
            error("Invalid map found, aborting.")

        well.forEach {
            // Printed to stdout only.
            println("[${currentIndex}] points ${it.start} - ${it.end}")
        }
    }

    return mappedLayers
}

/**
 * # Mix audio
 * This function will mix the audio in the temp file with the audio in the part file
 *
 * @param append A boolean to determine if the audio should be appended to the temp file, or the one that has the same length instead
 * @param tempFile The master file of the recording.
 * @param layerSource The BufferedSource of the layer to be mixed in the master file
 * @param layerFileLength The length of the part file
 */
@Throws(IOException::class)
private fun write(
    append: Boolean,
    tempFile: File,
    layerSource: BufferedSource,
    layerFileLength: Long
) {
    System.nanoTime()

    // Without append the file is truncated, so a position-0 layer restarts the mix from its own
    // bytes.
    val sink = if (append) tempFile.appendingSink() else tempFile.sink()
    val buffer = sink.buffer()
    buffer.writeAll(layerSource)
    buffer.close()
    sink.close()

    // The layer source is closed here; callers must not read from it afterwards.
    layerSource.close()
}

/**
 * # Write header
 * This function will write the header of the wav file
 *
 * @param contentLength The length of the content of the wav file
 * @param sampleRate The sample rate of the audio recording
 * @param byteRate The byte rate of the audio recording
 */
fun writeHeader(contentLength: Int, sampleRate: Int, byteRate: Int): Buffer =
    Buffer()
        .writeUtf8("RIFF")
        .writeIntLe(contentLength + 36) // RIFF size: the file less these 8 bytes, i.e. 36 header bytes + data.
        .writeUtf8("WAVE")
        .writeUtf8("fmt ")
        .writeByte(0x10) // Size 16
        .writeByte(0)
        .writeByte(0)
        .writeByte(0)
        .writeByte(0x01) // Format = 1
        .writeByte(0)
        .writeByte(0x01) // Channels = 1 = CHANNEL_IN_MONO, 2 = CHANNEL_IN_STEREO
        .writeByte(0)
        .writeIntLe(sampleRate) // Sample rate
        .writeIntLe(byteRate)
        .writeByte(0x02) // Align bits & channels
        .writeByte(0)
        .writeByte(0x10) // Bits per sample
        .writeByte(0)
        .writeUtf8("data")
        .writeIntLe(contentLength)

/**
 * These names are fixed inside the mix directory. Each helper is deleted before and after use.
 */
private const val TEMP_FIRST_INSERT = "temp_first_insert.pcm"
private const val TEMP_LAST_INSERT = "temp_last_insert.pcm"
private const val TEMP_FIRST_OVERWRITE = "temp_first_overwrite.pcm"
private const val TEMP_LAST_OVERWRITE = "temp_last_overwrite.pcm"

/**
 * # Create Master File
 * This function is responsible for creating the master file from the layers.
 *
 * @param sampleRate The sample rate of the audio recording.
 * @param byteRate The byte rate of the audio recording.
 * @param directory The directory where the master file will be saved.
 * @param uuid The uuid of the recording.
 * @param layers The layers of the recording.
 * @param exactOffset Whether to keep the exact offset of each layer, else it is rounded.
 * @param track Track the duration of the mix
 * @return The master file result
 */
@Throws(IOException::class)
fun createMasterFile(
    sampleRate: Int,
    byteRate: Int,
    directory: String,
    uuid: String,
    layers: List<Layer>,
    exactOffset: Boolean,
    track: Boolean = true,
): MasterFileResult {
    // track the duration of the mix
    val trc = FirebasePerformance
        .getInstance()
        .newTrace("createMasterFile")

    trc.start()

    val start = System.currentTimeMillis()

    // Blank directory or uuid throws before any file is touched.
    if (directory.isEmpty()) throw IllegalArgumentException("Directory is empty, aborting")
    if (uuid.isEmpty()) throw IllegalArgumentException("Uuid is empty, aborting")
    val folderInstance = File(directory)
    try {
        // mkdirs failures are only logged; a missing folder surfaces later as an IOException from
        // the sinks.
        folderInstance.mkdirs()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
    val masterFileNameCompo = nameOfMasterFile(uuid)

    // Master file destination
    val masterFile = File(folderInstance, masterFileNameCompo)
    if (masterFile.exists()) masterFile.delete()

    // Temp file
    val tempFile = File(folderInstance, "temp.pcm")
    // temp.pcm must start absent because each layer measures its current length.
    if (tempFile.exists()) tempFile.delete()

    var logs =  "Mixer started\n\n"
    logs += "Sample rate: $sampleRate, "
            logs += "Byte rate: $byteRate\n\n"
    // Layers are applied in list order, each one on top of the result of the previous ones.
    for (k in layers) {
        logs += "Layer: ${k.position}, "
        logs += "Type: ${k.type}, "
        logs += "Start: ${k.startTime}, "
        logs += "Duration: ${k.duration}, "
        logs += "PartFileName: ${k.address}\n"

        val partFileName = k.address
        val partFile = File(partFileName)
        // A missing part file is noted in the log, not treated as an error.
        if (!partFile.exists()) {
            logs += "Layer not found, continuing mix\n"
            continue
        }

        val source = partFile.source()
        val buffer = source.buffer()
        val length = partFile.length()
        if (k.position == 0) {
            write(
                append = false,
                tempFile = tempFile,
                layerSource = buffer,
                layerFileLength = length,
            )
        } else {
            // Start point
            var offset = 0L
            if (k.startTime > 0)
                // The offset is startTime * byteRate / 1000. For example, 1500 and 96000 give
                // 144000 bytes.
                offset = (k.startTime * byteRate / 1e3).roundToLong()

            if (!exactOffset) {
                offset = offset.roundLastNumberDiffZero()
            }

            val tempFileLength = tempFile.length()
            // At or past the end, the layer is appended directly, so any gap up to the offset is
            // not padded.
            if (offset >= tempFileLength) {
                // the offset is out of the file size, so we can put the audio at the end of the file
                write(
                    append = true,
                    tempFile = tempFile,
                    layerSource = buffer,
                    layerFileLength = length,
                )
                source.close()
            } else {
                /**
                 * Start inserting the file in mode: layer.type
                 */
                when  {
                    // Types that match neither mode add nothing; only the source is closed.
                    k.type == AudioRecordingState.OVERWRITE_MODE.value -> {
                        overwriteLayer(
                            dir = folderInstance,
                            tempFile = tempFile,
                            tempFileLength = tempFileLength,
                            offset = offset,
                            layerSource = buffer,
                            layerLength = partFile.length()
                        )
                    }
                    k.type == AudioRecordingState.INSERT_MODE.value -> {
                        insertLayer(
                            dir = folderInstance,
                            tempFile = tempFile,
                            offset = offset,
                            layerSource = buffer,
                        )
                    }
                }
                source.close()
            }
        }
    }
    // The header is written before the data and takes its size from temp.pcm. toInt() wraps for
    // files over Int.MAX_VALUE bytes.
    val bufferHeader = writeHeader(
        contentLength = tempFile.length().toInt(),
        sampleRate = sampleRate,
        byteRate = byteRate
    )

    val sink = masterFile.sink()
    val sinkBuffer = sink.buffer()
    sinkBuffer.writeAll(bufferHeader)
    // If no layer was found, temp.pcm is absent and the master is a header only.
    tempFile.takeIf { it.exists() }?.let {
        val tempSource = it.source()
        val tempBuffer = tempSource.buffer()
        sinkBuffer.writeAll(tempBuffer)
        tempBuffer.close()
        tempSource.close()
    }
    sinkBuffer.close()
    sink.close()

    bufferHeader.close()

    // Only the master file remains after the mix.
    if (tempFile.exists()) tempFile.delete()

    // The duration is added to the logs only when track is set; the Firebase trace runs either
    // way.
    if (track) logs += "[MIXER] Mix duration: ${System.currentTimeMillis() - start}\n"

    trc.stop()

    return MasterFileResult(
        mixerLogs = logs,
        fileSize = masterFile.length(),
        filePath = masterFile.absolutePath,
    )
}
