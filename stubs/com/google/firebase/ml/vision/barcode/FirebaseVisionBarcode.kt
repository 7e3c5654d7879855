// Stand-in for Firebase ML Vision's FirebaseVisionBarcode, which no registry here serves: one code
// found in an image, with its text.
package com.google.firebase.ml.vision.barcode

class FirebaseVisionBarcode internal constructor(val displayValue: String?)
