/*
 * Runs a DatabaseMigration on a target only if the database version is below that migration's
 * version; the list form checks every entry in list order against the same unchanged
 * databaseVersion.
 */
package com.garmevex.dictate.rules.domain.repository.migration.utils

fun <T> executesMigrationIfNeededOnVersion(target: T, migration: DatabaseMigration<T>, databaseVersion: Long) {
    // takeIf gives null when the migration does not apply, so the safe calls skip the invocation.
    migration.takeIf { migration.appliesToDatabaseVersion(databaseVersion) }
            ?.executeMigration?.invoke(target)
}

fun <T> executesMigrationsIfNeededOnVersion(target: T, migrations: List<DatabaseMigration<T>>, databaseVersion: Long) =
        migrations.forEach { executesMigrationIfNeededOnVersion(target, it, databaseVersion) }
