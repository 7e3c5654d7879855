package com.garmevex.dictate.rules.domain.mixer

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import io.tpro.opusandroid.encoder.OpusEncoder
import io.tpro.opusandroid.encoder.OpusEncoderListener
import java.io.File

/**
 * Encode the given wav file to opus format.
 * @param file The wav file to encode.
 * @param opusComplexity The complexity of the opus encoding.
 * @param onProgress Callback for the progress of the encoding process.
 * @return True if the file was encoded, false if the wav file does not exist.
 */
fun encodeWavToOpus(file: File, opusComplexity: OpusComplexity, onProgress: ((progress: Int) -> Unit)? = null): Boolean {
    if (!file.exists()) return false

    // Earlier output is removed first so the rename below does not land on an existing file.
    val outputFile = File(file.parent, file.nameWithoutExtension + ".opus")
    if (outputFile.exists())
        outputFile.delete()
    // Encoding writes to a temp name, so the final .opus name appears only after encode returns
    // and the file is renamed.
    val outputFileTemp = File(file.parent, file.nameWithoutExtension + "_temp.opus")
    if (outputFileTemp.exists())
        outputFileTemp.delete()

    OpusEncoder.getInstance().encode(
        file.absolutePath,
        outputFileTemp.absolutePath,
        true,
        opusComplexity.highEnd,
        OpusEncoderListener { progress ->
            onProgress?.invoke(progress)
        })
    // move the temp file to the final opus file
    // True only when the encode left a temp file and it was moved to the final name.
    return outputFileTemp.renameTo(outputFile)
}

/**
 * Get the duration of the given opus file.
 * @param file The opus file.
 * @return The duration of the opus file, or -1 if the file does not exist.
 */
fun opusDuration(file: File): Double {
    // -1.0 marks a missing file, so callers must treat negative durations as absent.
    if (!file.exists()) return -1.0
    return OpusEncoder.getInstance().getDuration(file.path)
}
