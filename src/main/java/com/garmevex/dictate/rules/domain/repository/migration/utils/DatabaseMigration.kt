/*
 * Holds one migration action together with the version that decides when it runs.
 */
package com.garmevex.dictate.rules.domain.repository.migration.utils

class DatabaseMigration<T>(
        private val version: Long,
        val executeMigration: (T) -> Unit
) {
    fun appliesToDatabaseVersion(databaseVersion: Long): Boolean {
        // The comparison is strict, so version 5 runs when the database is at 4 but not at 5.
        return (databaseVersion < version)
    }
}
