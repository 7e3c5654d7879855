// Stand-in for the device attestation SDK's VerificationCallback (DeviceAssure, which no registry
// here serves): the listener the SDK calls with its verdict. Members are those the app implements
// (app.util.AuthResultCallback).
package verification

import org.json.JSONObject

interface VerificationCallback {

    /** The verdict; its "result" field is "AUTHENTIC" for a genuine device. */
    fun onResult(result: JSONObject)

    fun onProgress(i: Int?)

    fun onError(errorStr: String)
}
