/*
 * Turns verification outcomes into calls to two lambdas, and ignores progress updates.
 */
package app.util

import org.json.JSONObject
import verification.VerificationCallback

class AuthResultCallback(private val invalidDevice: () -> Unit, private val completed: () -> Unit) :
    VerificationCallback {
    override fun onResult(result: JSONObject) {
        // completed runs before the check, so it fires for every result and for every error.
        completed()
        // Any value other than AUTHENTIC marks the device invalid; a missing key makes getString
        // throw.
        if (result.getString("result") != "AUTHENTIC") {
            invalidDevice()
        }
    }

    override fun onProgress(i: Int?) {}
    override fun onError(errorStr: String) {
        completed()
    }

    companion object
}
