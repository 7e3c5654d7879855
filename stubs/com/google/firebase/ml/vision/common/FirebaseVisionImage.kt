// Stand-in for Firebase ML Vision's FirebaseVisionImage, which no registry here serves: raw image
// bytes with their metadata, for a detector to read.
package com.google.firebase.ml.vision.common

class FirebaseVisionImage private constructor(
    internal val bytes: ByteArray,
    internal val metadata: FirebaseVisionImageMetadata,
) {
    companion object {
        @JvmStatic
        fun fromByteArray(bytes: ByteArray, metadata: FirebaseVisionImageMetadata): FirebaseVisionImage =
            FirebaseVisionImage(bytes, metadata)
    }
}
