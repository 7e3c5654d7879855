/*
 * Value holder pairing an integer previewBottom with a float signOffTop; equals and hashCode use
 * both fields.
 */
package app.signature

class SignaturePreviewState(val previewBottom: Int, val signOffTop: Float) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignaturePreviewState) return false

        if (previewBottom != other.previewBottom) return false
        if (signOffTop != other.signOffTop) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is 31 times previewBottom plus signOffTop's hash, so previewBottom 10 gives 310
        // plus that hash.
        var result = previewBottom
        result = 31 * result + signOffTop.hashCode()
        return result
    }

    override fun toString(): String {
        return "SignaturePreviewInitialState(signaturePreviewBottom=$previewBottom, signOffTop=$signOffTop)"
    }
}
