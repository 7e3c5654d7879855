package app.security.biometric.contract

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import app.security.biometric.BiometricAuthenticatorImpl

/**
 * Fingerprint sign-in as AuthFragment uses it. onHelp may be left out.
 */
interface BiometricAuthenticator {

    fun authenticate(
        cryptoObject: FingerprintManagerCompat.CryptoObject,
        cancellationSignal: CancellationSignal,
        onSuccess: ((FingerprintManagerCompat.AuthenticationResult) -> Unit)?,
        onError: ((Error) -> Unit)?,
        onHelp: (() -> Unit)? = null
    )

    fun isHardwareDetected(): Boolean

    fun hasEnrolledFingerprints(): Boolean

    companion object {
        /**
         * Null when there is no context to read the fingerprint hardware from.
         */
        fun create(context: Context?): BiometricAuthenticator? = context?.let { BiometricAuthenticatorImpl(it) }
    }
}
