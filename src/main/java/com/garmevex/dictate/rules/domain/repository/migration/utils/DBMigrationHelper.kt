/*
 * Realm calls this migration with the dynamic realm and the stored old version, and the migration
 * groups then run one after another on one shared schema object, oldest group first.
 */
package com.garmevex.dictate.rules.domain.repository.migration.utils

import com.garmevex.dictate.rules.domain.repository.migration.migrateRealm2016_2018
import com.garmevex.dictate.rules.domain.repository.migration.migrateRealm2019_2020
import com.garmevex.dictate.rules.domain.repository.migration.migrationRealm2020_2021
import com.garmevex.dictate.rules.domain.repository.migration.executeMigrations2022IfNeededOnVersion

import io.realm.DynamicRealm
import io.realm.RealmMigration

class DBMigrationHelper : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val realmSchema = realm.schema

        // Only this first group also gets the realm itself; every group gets oldVersion, and
        // newVersion is passed to none of them.
        migrateRealm2016_2018(realm, realmSchema, oldVersion)
        migrateRealm2019_2020(realmSchema, oldVersion)
        migrationRealm2020_2021(realmSchema, oldVersion)
        realmSchema.executeMigrations2022IfNeededOnVersion(oldVersion)
    }
}
