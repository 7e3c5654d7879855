/*
 * Handles a fingerprint authentication result: only when the fragment is ready does it take the
 * cipher from the result's crypto object and try a fingerprint login with it.
 */
package com.garmevex.dictate.ui.fragment.auth

import javax.crypto.Cipher

import androidx.core.hardware.fingerprint.FingerprintManagerCompat

class CipherAuthRunnable(
    private val fragment: AuthFragment,
    private val result: FingerprintManagerCompat.AuthenticationResult
) : Runnable {

    override fun run() {
        if (fragment.ready()) {
            var cipher: Cipher? = null

            result.cryptoObject?.let {
                cipher = it.cipher
            }

            // A missing crypto object or a failed login attempt both call animateFingerprintFor
            // with false.
            if (cipher == null) {
                AuthFragment.animateFingerprintFor(fragment, false)
            } else {

                if(!AuthFragment.tryFingerprintLoginFor(fragment, cipher!!)) {
                    AuthFragment.animateFingerprintFor(fragment, false)
                }
            }
        }
    }
}
