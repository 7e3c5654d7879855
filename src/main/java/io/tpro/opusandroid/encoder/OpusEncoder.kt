package io.tpro.opusandroid.encoder

import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusException
import io.github.jaredmdobson.concentus.OpusSignal
import org.gagravarr.ogg.OggFile
import org.gagravarr.ogg.OggPacket
import org.gagravarr.opus.OpusFile
import org.gagravarr.opus.OpusInfo
import org.gagravarr.opus.OpusTags
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min
import io.github.jaredmdobson.concentus.OpusEncoder as Encoder

/**
 * Encodes 16-bit PCM WAV files (a 44-byte header, as the mixer writes them) into Ogg Opus files
 * and reads their duration back. The Opus codec is Concentus (pure Java libopus) and the Ogg
 * container is vorbis-java's.
 */
class OpusEncoder private constructor() {

    /**
     * Encodes the WAV at inputPath into an Ogg Opus file at outputPath, in 20 ms frames at the
     * given complexity (0 to 10); voice tunes the encoder for speech. The listener is told the
     * progress in percent. Returns false when the input can't be read or its format encoded.
     */
    fun encode(
        inputPath: String,
        outputPath: String,
        voice: Boolean,
        complexity: Int,
        listener: OpusEncoderListener
    ): Boolean {
        try {
            val input = File(inputPath)
            DataInputStream(BufferedInputStream(FileInputStream(input))).use { wav ->
                val header = ByteArray(WAV_HEADER_SIZE)
                wav.readFully(header)
                val format = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
                val channels = format.getShort(22).toInt()
                val sampleRate = format.getInt(24)

                val encoder = Encoder(
                    sampleRate, channels,
                    if (voice) OpusApplication.OPUS_APPLICATION_VOIP else OpusApplication.OPUS_APPLICATION_AUDIO
                )
                encoder.complexity = complexity.coerceIn(0, 10)
                if (voice) encoder.signalType = OpusSignal.OPUS_SIGNAL_VOICE

                // Granule positions count samples at 48 kHz whatever the input rate.
                val scale = (GRANULE_RATE / sampleRate).toLong()
                val lookahead = encoder.lookahead.toLong()
                val frameSize = sampleRate / FRAMES_PER_SECOND
                val samples = (input.length() - WAV_HEADER_SIZE).coerceAtLeast(0) / (2 * channels)
                // Enough frames to get the encoder's lookahead out after the last input sample.
                val frames = (samples + lookahead + frameSize - 1) / frameSize

                val info = OpusInfo()
                info.numChannels = channels
                info.setSampleRate(sampleRate.toLong())
                info.preSkip = (lookahead * scale).toInt()

                FileOutputStream(outputPath).use { output ->
                    val ogg = OggFile(output)
                    val writer = ogg.packetWriter
                    writer.bufferPacket(info.write(), true)
                    writer.bufferPacket(OpusTags().write(), true)

                    val pcmBytes = ByteArray(frameSize * channels * 2)
                    val pcm = ShortArray(frameSize * channels)
                    val packet = ByteArray(MAX_PACKET_SIZE)
                    var percent = -1
                    for (frame in 0 until frames) {
                        var read = 0
                        while (read < pcmBytes.size) {
                            val count = wav.read(pcmBytes, read, pcmBytes.size - read)
                            if (count <= 0) break
                            read += count
                        }
                        // The frames after the input's end are silence.
                        pcmBytes.fill(0, read, pcmBytes.size)
                        ByteBuffer.wrap(pcmBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm)

                        val size = encoder.encode(pcm, 0, frameSize, packet, 0, packet.size)
                        // The last page ends at the last input sample, so the padding is not played.
                        val granule = min((frame + 1) * frameSize, samples + lookahead) * scale
                        writer.bufferPacket(OggPacket(packet.copyOf(size)), granule)
                        if ((frame + 1) % PACKETS_PER_PAGE == 0L && frame + 1 < frames) writer.flush()

                        val done = ((frame + 1) * 100 / frames).toInt()
                        if (done != percent) {
                            percent = done
                            listener.onProgress(done)
                        }
                    }
                    writer.close()
                    ogg.close()
                }
            }
            return true
        } catch (e: IOException) {
            return false
        } catch (e: OpusException) {
            return false
        } catch (e: IllegalArgumentException) {
            return false
        }
    }

    /**
     * The duration in seconds of the Ogg Opus file at path: its last granule position less the
     * pre-skip, at 48 kHz. -1 when the file can't be read as Ogg Opus.
     */
    fun getDuration(path: String): Double {
        try {
            FileInputStream(File(path)).use { stream ->
                val opus = OpusFile(OggFile(stream))
                var lastGranule = 0L
                while (true) {
                    val data = opus.nextAudioPacket ?: break
                    if (data.granulePosition > lastGranule) lastGranule = data.granulePosition
                }
                opus.close()
                return (lastGranule - opus.info.preSkip).coerceAtLeast(0) / GRANULE_RATE.toDouble()
            }
        } catch (e: IOException) {
            return -1.0
        } catch (e: IllegalArgumentException) {
            return -1.0
        }
    }

    companion object {
        private const val WAV_HEADER_SIZE = 44
        private const val GRANULE_RATE = 48000
        private const val FRAMES_PER_SECOND = 50
        private const val MAX_PACKET_SIZE = 1275
        // 40 packets of at most 1275 bytes take at most 240 of a page's 255 lacing values.
        private const val PACKETS_PER_PAGE = 40

        private val instance = OpusEncoder()

        @JvmStatic
        fun getInstance(): OpusEncoder = instance
    }
}
