/*
 * Declares the last two schema steps as DatabaseMigration values, each pairing a version number
 * with a function that adds UserSettings fields. Both are passed with oldVersion to
 * executesMigrationsIfNeededOnVersion, which decides which of them run.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import com.garmevex.dictate.rules.domain.repository.migration.utils.DatabaseMigration
import com.garmevex.dictate.rules.domain.repository.migration.utils.executesMigrationsIfNeededOnVersion

import io.realm.RealmSchema

//region Private properties
private val migrationToForceFacilitySecurityPin = DatabaseMigration<RealmSchema>(41) { realmSchema -> addSecurityPinEnforcementFields(realmSchema) }
/**
 * 42 equals REALM_SCHEMA_VERSION in RealmMigration.kt.
 */
private val migrationToPatientType = DatabaseMigration<RealmSchema>(42) { realmSchema -> addPatientTypeDictionary(realmSchema) }
//endregion


//region Private functions
private fun addSecurityPinEnforcementFields(realmSchema: RealmSchema) {
    // Each field is added only when missing, so running this step on a schema that already has it
    // changes nothing.
    realmSchema["UserSettings"]!!.also {
        if (!it.hasField("forceSecurityPin")) {
            it.addField("forceSecurityPin", Boolean::class.java)
        }
        if (!it.hasField("securityPinMode")) {
            it.addField("securityPinMode", String::class.java)
        }
    }
}

private fun addPatientTypeDictionary(realmSchema: RealmSchema) {
    realmSchema["UserSettings"]!!.also {
        if (!it.hasField("patientTypeDictionary")) {
            it.addField("patientTypeDictionary", String::class.java)
        }
    }
}
//endregion

//region Migration
fun RealmSchema.executeMigrations2022IfNeededOnVersion(oldVersion: Long) {
    executesMigrationsIfNeededOnVersion(this, listOf(migrationToForceFacilitySecurityPin, migrationToPatientType), oldVersion)
}
//endregion
