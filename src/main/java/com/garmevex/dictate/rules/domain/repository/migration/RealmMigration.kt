package com.garmevex.dictate.rules.domain.repository.migration

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.repository.migration.utils.DBMigrationHelper

import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmFileException

import java.io.File

//region Public properties
const val REALM_SCHEMA_VERSION = 42L
//endregion

//region Private functions
private fun encryptRealmIfNeeded(keyProvider: () -> ByteArray?) {
    //region Basic version validation
    var needsMigration = false
    // Any failure to open with the key, for example if the file cannot be read with it, is logged.
    // needsMigration is then set so the encryption part runs.
    try {

        val validationConfig = RealmConfiguration.Builder()
                .encryptionKey(keyProvider.invoke())
                .schemaVersion(REALM_SCHEMA_VERSION)
                .build()

        val validationInstance = DynamicRealm.getInstance(validationConfig)  // encrypted database
        val version = validationInstance.version
        validationInstance.close()

        // Nos fijamos si la versión de la database es menor a 20
        needsMigration = version < 20

    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        needsMigration = true
    }

    // Only a database below version 20, or one that could not be opened with the key, goes on to the encryption step.
    if (!needsMigration) {
        return
    }
    //endregion

    //region Encrypt if needed
    try {
        // De aqui en abajo hay que asegurarse de migrar la base de datos a una nueva encriptada solo en caso de estar
        // de la forma insecure en disco

        // Obtenemos la instancia de DynamicRealm no encriptada con la version que tenía creada
        val legacyInstance = DynamicRealm.getInstance(RealmConfiguration.Builder().build())  // unencrypted database
        val version = legacyInstance.version
        legacyInstance.close()

        // Sin encriptar y en la versión que tenía creada
        val realmMigration = Realm.getInstance(RealmConfiguration.Builder()
                .schemaVersion(version)
                .build())
        try {

        // The encrypted copy is made only when the on-disk database is older than
        // REALM_SCHEMA_VERSION.
        if (realmMigration.version < REALM_SCHEMA_VERSION) { // no lo está actualmente

            // Renombramos el archivo sin encriptar para que no se pise con el default.realm encriptado que
            // más abajo vamos a crear
            val realmPath = realmMigration.path
            val realmFile = File(realmPath)
            if (realmFile.exists()) {
                // The plaintext file is moved aside as old_default.realm, so the encrypted copy
                // can take the original path without overwriting it.
                val newRealmPath = realmPath.replace("default.realm", "old_default.realm")
                val newFile = File(newRealmPath)
                // If the rename fails, the process stops rather than writing over the unencrypted
                // file.
                if (!realmFile.renameTo(newFile)) {
                    throw IllegalStateException("Failed to rename old realm file")
                }
            }

            // Creamos el archivo encriptado
            realmMigration.writeEncryptedCopyTo(File(realmPath), keyProvider.invoke())

        }
        } finally {
            realmMigration.close()
        }
    } catch (e: RealmFileException) {
        // Only RealmFileException is caught here; any other error propagates to the caller.
        LoggerDelegate.emitter?.invoke(e)
    }
    //endregion

}

//endregion

//region Public functions
fun prepareRealmIfNeeded(encrypt: Boolean, keyProvider: (() -> ByteArray?)?) {
    val realmConfigBuilder = RealmConfiguration.Builder()
    // With no provider, or a provider that returns null, the configuration has no encryption key.
    keyProvider?.invoke()?.let { realmConfigBuilder.encryptionKey(it) }
    val realmConfig = realmConfigBuilder
            .schemaVersion(REALM_SCHEMA_VERSION)
            .migration(DBMigrationHelper())
            .build()
    // Encryption runs before the default configuration is set, so the first Realm opened with
    // realmConfig finds the encrypted file.
    if (encrypt && keyProvider != null) encryptRealmIfNeeded(keyProvider)
    Realm.setDefaultConfiguration(realmConfig)
}
//endregion
