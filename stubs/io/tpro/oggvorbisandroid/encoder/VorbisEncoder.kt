/*
 * Stand-in for the native Ogg Vorbis encoder of the oggvorbisandroid library (libvorbis through
 * JNI). No served package encodes Vorbis in pure Java (JOrbis and vorbis-java only decode and parse),
 * so this one encodes nothing: it starts the feed and ends it as a failed encoding, and the caller
 * goes on with the WAV master.
 */
package io.tpro.oggvorbisandroid.encoder

object VorbisEncoder {

    /**
     * Starts encoding the feed's PCM at the given sample rate, channel count and quality; here the
     * feed is started and then stopped as failed.
     */
    @JvmStatic
    fun startEncodingWithQuality(sampleRate: Long, channels: Long, quality: Float, encodeFeed: EncodeFeed) {
        encodeFeed.start()
        encodeFeed.stopEncoding()
    }
}
