// Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata, which no registry here serves: the
// size, pixel format (android.graphics.ImageFormat) and rotation (quarter turns clockwise to make
// the picture upright) of raw image bytes.
package com.google.firebase.ml.vision.common

class FirebaseVisionImageMetadata private constructor(
    val width: Int,
    val height: Int,
    val format: Int,
    val rotation: Int,
) {
    class Builder {
        private var width = 0
        private var height = 0
        private var format = 0
        private var rotation = ROTATION_0

        fun setWidth(width: Int): Builder = apply { this.width = width }
        fun setHeight(height: Int): Builder = apply { this.height = height }
        fun setFormat(format: Int): Builder = apply { this.format = format }
        fun setRotation(rotation: Int): Builder = apply {
            require(rotation in ROTATION_0..ROTATION_270) { "rotation $rotation" }
            this.rotation = rotation
        }

        fun build(): FirebaseVisionImageMetadata {
            require(width > 0 && height > 0) { "size ${width}x$height" }
            return FirebaseVisionImageMetadata(width, height, format, rotation)
        }
    }

    companion object {
        const val ROTATION_0 = 0
        const val ROTATION_90 = 1
        const val ROTATION_180 = 2
        const val ROTATION_270 = 3
    }
}
