package io.tpro.oggvorbisandroid.encoder

/**
 * Told by a FileEncode when its encoding starts, completes or fails.
 */
interface EncodeCallback {

    fun onStarted()

    fun onCompleted()

    fun onError()
}
