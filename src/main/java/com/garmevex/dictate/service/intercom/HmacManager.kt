/*
 * Stores a string passed in through queued work in encrypted form, and reads it back, using an RSA
 * key pair kept in the Android keystore under the alias "hmac". startKeyStorage enqueues the work.
 * onHandleWork creates the key pair if it is absent, encrypts the UTF-8 bytes with the public key,
 * and writes them Base64-encoded to the default shared preferences under
 * INTERCOM_HMAC_ENCRYPTED_KEY. getIntercomHmac reverses this path with the private key and returns
 * null when nothing is stored. Decryption only works once onHandleWork has created the key pair.
 */
package com.garmevex.dictate.service.intercom

import android.content.Context
import android.content.Intent
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

class HmacManager : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val hmac = intent.getStringExtra("hmac")
        // A null or empty extra skips both key creation and storage, and stopSelf is not reached.
        if (!hmac.isNullOrEmpty()) {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            // The Android keystore must be loaded, with a null parameter, before containsAlias or
            // getEntry can be called on it.
            ks.load(null)
            // Create the RSA key pair protecting the stored value on first use
            if (!ks.containsAlias("hmac")) {
                val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
                // API 23 and later describe the key with KeyGenParameterSpec. Older versions need
                // a KeyPairGeneratorSpec, which also needs a certificate subject, serial number
                // and validity window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val keySpec = KeyGenParameterSpec.Builder(
                            "hmac",
                            KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setRandomizedEncryptionRequired(false)
                        .build()

                    generator.initialize(keySpec)
                } else {
                    val startDate = Calendar.getInstance()
                    val endDate = Calendar.getInstance()
                    // The self-signed certificate is valid from now until 30 years from now.
                    endDate.add(Calendar.YEAR, 30)
                    val keySpec = KeyPairGeneratorSpec.Builder(this)
                        .setAlias("hmac")
                        .setSubject(X500Principal("CN=hmac"))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(startDate.time)
                        .setEndDate(endDate.time)
                        .build()

                    generator.initialize(keySpec)
                }

                // The generated pair is stored in the keystore under the alias, so the returned
                // value is not kept.
                generator.generateKeyPair()
            }

            storeEncryptedKey(ks, hmac)

            stopSelf()
        }
    }

    private fun encryptWithPublicKey(ks: KeyStore, toEncrypt: ByteArray): ByteArray {
        // The cast throws if no "hmac" entry exists or if it is not a private-key entry.
        val entry = ks.getEntry("hmac", null) as KeyStore.PrivateKeyEntry
        val input = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        input.init(Cipher.ENCRYPT_MODE, entry.certificate.publicKey)

        val buffer = ByteArrayOutputStream()
        val outputStream = CipherOutputStream(buffer, input)
        // The whole input goes through in one RSA/PKCS#1 operation, so it must fit in a single
        // block: key size in bytes minus 11.
        outputStream.write(toEncrypt)
        // close() runs the final cipher step. Until it is called, buffer holds no ciphertext.
        outputStream.close()

        return buffer.toByteArray()
    }

    private fun storeEncryptedKey(ks: KeyStore, toEncrypt: String) {
        // Any failure, including encryption, is only printed. Because apply is never reached, the
        // previously stored value stays unchanged.
        try {
            val s = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = s.edit()
            if (s.contains("INTERCOM_HMAC_ENCRYPTED_KEY")) {
                editor.remove("INTERCOM_HMAC_ENCRYPTED_KEY")
            }

            editor.putString("INTERCOM_HMAC_ENCRYPTED_KEY", Base64.encodeToString(encryptWithPublicKey(ks, toEncrypt.toByteArray(Charsets.UTF_8)), Base64.DEFAULT))
            // apply commits to memory at once and writes to disk in the background.
            editor.apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun startKeyStorage(context: Context, intercomHmac: String) {
            val work = Intent().apply { putExtra("hmac", intercomHmac) }
            // JobIntentService ties work to a job id, so 17618 identifies this service's work.
            JobIntentService.enqueueWork(context, HmacManager::class.java, 17618, work)
        }

        /**
         * Returns null when the preference is missing or empty. A Base64 or decryption failure is
         * passed to LoggerDelegate.emitter, if one is set, and then rethrown to getIntercomHmac's
         * caller.
         */
        private fun loadEncryptedKey(ctx: Context, ks: KeyStore): ByteArray? {
            val encrypted = PreferenceManager.getDefaultSharedPreferences(ctx).getString("INTERCOM_HMAC_ENCRYPTED_KEY", "")
            if (encrypted.isNullOrEmpty()) {
                return null
            }

            return try {
                val binary = Base64.decode(encrypted, Base64.DEFAULT)
                decryptWithPrivateKey(ks, binary)
            } catch (ex: Exception) {
                LoggerDelegate.emitter?.invoke(ex)
                throw ex
            }
        }

        private fun decryptWithPrivateKey(ks: KeyStore, toDecrypt: ByteArray): ByteArray {
            val entry = ks.getEntry("hmac", null) as KeyStore.PrivateKeyEntry
            val output = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            output.init(Cipher.DECRYPT_MODE, entry.privateKey)

            val buffer = ByteArrayInputStream(toDecrypt)
            val inputStream = CipherInputStream(buffer, output)
            val values = ArrayList<Byte>()
            var nextByte: Int
            // The stream is drained one byte at a time until -1. Each byte is collected in a list,
            // then copied into an array of exactly that size.
            while (inputStream.read().also { nextByte = it } != -1) {
                values.add(nextByte.toByte())
            }

            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }

            return bytes
        }

        fun getIntercomHmac(context: Context): String? {
            val ks = KeyStore.getInstance("AndroidKeyStore")
            ks.load(null)

            val binaryKeyData = loadEncryptedKey(context, ks)
            return binaryKeyData?.let { String(it, Charsets.UTF_8) }
        }
    }
}
