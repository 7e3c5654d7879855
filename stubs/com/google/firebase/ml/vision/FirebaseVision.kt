// Stand-in for Firebase ML Vision's FirebaseVision (com.google.firebase:firebase-ml-vision), which
// no registry here serves: the entry point to the barcode detector, which decodes with ZXing
// (com.google.zxing:core).
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector

class FirebaseVision private constructor() {
    val visionBarcodeDetector: FirebaseVisionBarcodeDetector by lazy { FirebaseVisionBarcodeDetector() }

    companion object {
        private val shared by lazy { FirebaseVision() }

        @JvmStatic
        fun getInstance(): FirebaseVision = shared
    }
}
