package crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import javax.crypto.Cipher

/**
 * An RSA key pair in AndroidKeyStore under alias, for the saved fingerprint credentials: values
 * are encrypted with the public key, and read back with the private key, which needs a
 * fingerprint when userAuthenticationRequired is set.
 */
class FingerprintKeyWrapper(
    private val alias: String,
    private val userAuthenticationRequired: Boolean
) {

    private fun keyStore(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * The key pair is created on first use.
     */
    fun encryptCipher(): Cipher {
        val keyStore = keyStore()
        if (!keyStore.containsAlias(alias)) {
            val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
            generator.initialize(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setUserAuthenticationRequired(userAuthenticationRequired)
                    .build()
            )
            generator.generateKeyPair()
        }
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate(alias).publicKey)
        return cipher
    }

    fun decryptCipher(): Cipher {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, keyStore().getKey(alias, null))
        return cipher
    }

    /**
     * False when there was no such key or it could not be deleted.
     */
    fun deleteKey(alias: String): Boolean = try {
        val keyStore = keyStore()
        keyStore.containsAlias(alias).also { if (it) keyStore.deleteEntry(alias) }
    } catch (e: Exception) {
        false
    }
}
