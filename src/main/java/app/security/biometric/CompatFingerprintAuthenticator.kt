/*
 * Wraps FingerprintManagerCompat so that one fingerprint authentication reports through a single
 * lambda, with each platform callback turned into an AuthResult tagged HELP, SUCCESS, FAILED or
 * ERROR. The lambda can fire several times per session, for hints and rejected fingers, before a
 * success or error ends it.
 */
package app.security.biometric

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import app.security.biometric.model.AuthResult

@TargetApi(Build.VERSION_CODES.M)
class CompatFingerprintAuthenticator(context: Context) {

    private val manager: FingerprintManagerCompat = FingerprintManagerCompat.from(context)

    fun authenticate(
        cryptoObject: FingerprintManagerCompat.CryptoObject,
        cancellationSignal: CancellationSignal,
        completed: (AuthResult<*>) -> Unit
    ) {

        // Flags are passed as 0, and the null Handler leaves the choice of callback thread to the
        // platform's default.
        manager.authenticate(
            cryptoObject, 0, cancellationSignal, object : FingerprintManagerCompat.AuthenticationCallback() {
                override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                    completed(AuthResult(AuthResult.Status.HELP, helpMsgId, helpString))
                }

                override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
                    completed(AuthResult(AuthResult.Status.SUCCESS, data = result))
                }

                override fun onAuthenticationFailed() {
                    // The explicit Unit type argument is needed because a FAILED result carries no
                    // data from which Kotlin could infer the type.
                    completed(AuthResult<Unit>(AuthResult.Status.FAILED))
                }

                override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                    completed(AuthResult(AuthResult.Status.ERROR, errMsgId, errString))
                }
            }, null
        )
    }

    fun isHardwareDetected(): Boolean = manager.isHardwareDetected

    fun hasEnrolledFingerprints(): Boolean = manager.hasEnrolledFingerprints()
}
