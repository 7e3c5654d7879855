package io.tpro.oggvorbisandroid.encoder

/**
 * What the Vorbis encoder reads PCM from and writes Ogg Vorbis to. The encoder calls start, then
 * reads PCM and writes encoded data until readPCMData returns 0, and ends with stop on success or
 * stopEncoding on failure.
 */
interface EncodeFeed {

    fun readPCMData(pcmDataBuffer: ByteArray, maxBytes: Int): Long

    fun writeVorbisData(vorbisData: ByteArray, vorbisSize: Int): Int

    fun start()

    fun stop()

    fun stopEncoding()
}
