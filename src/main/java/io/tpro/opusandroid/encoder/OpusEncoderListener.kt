package io.tpro.opusandroid.encoder

/**
 * Told how far an [OpusEncoder.encode] has come, in percent from 0 to 100.
 */
fun interface OpusEncoderListener {

    fun onProgress(progress: Int)
}
