/*
 * Adapts the single-callback fingerprint wrapper to the BiometricAuthenticator contract.
 * authenticate forwards the crypto object and cancellation signal to
 * CompatFingerprintAuthenticator, then routes each AuthResult to the matching optional callback by
 * its status. The hardware and enrolment checks pass straight through to the same wrapper, which
 * is created once per authenticator.
 */
package app.security.biometric

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import app.security.biometric.contract.BiometricAuthenticator
import app.security.biometric.model.AuthResult

@TargetApi(Build.VERSION_CODES.M)
class BiometricAuthenticatorImpl(context: Context) : BiometricAuthenticator {

    private val authenticator = CompatFingerprintAuthenticator(context)

    override fun authenticate(
        cryptoObject: FingerprintManagerCompat.CryptoObject,
        cancellationSignal: CancellationSignal,
        onSuccess: ((FingerprintManagerCompat.AuthenticationResult) -> Unit)?,
        onError: ((Error) -> Unit)?,
        onHelp: (() -> Unit)?
    ) {
        authenticator.authenticate(cryptoObject, cancellationSignal) {
            // A FAILED result, meaning an unrecognised finger, falls into the else branch and
            // triggers no callback. HELP drops its message and calls onHelp with no arguments.
            when (it.status) {
                AuthResult.Status.HELP -> onHelp?.invoke()
                AuthResult.Status.SUCCESS -> (it.data as? FingerprintManagerCompat.AuthenticationResult)
                    ?.let { result -> onSuccess?.invoke(result) }
                // The platform's error message arrives as the payload and is handed on as an Error.
                AuthResult.Status.ERROR -> onError?.invoke(it.data as? Error ?: Error(it.data?.toString()))
                else -> {}
            }
        }
    }

    override fun isHardwareDetected(): Boolean = authenticator.isHardwareDetected()

    override fun hasEnrolledFingerprints(): Boolean = authenticator.hasEnrolledFingerprints()
}
