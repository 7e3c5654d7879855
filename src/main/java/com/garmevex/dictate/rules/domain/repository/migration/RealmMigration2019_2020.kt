/*
 * Upgrades the Realm schema step by step through the versions covered here, adding, removing and
 * renaming fields on UserSettings, WhisperLog, Task, TaskQueue, Patient and User, and creating the
 * TaskNoteDraft and TaskAttachment classes. Each step is a separate if on oldVersion, so a
 * database opened at an older version falls through every later step in order. A step may rely on
 * classes or fields that an earlier step created. Most steps check hasField, contains or
 * hasPrimaryKey before changing anything, so a schema that already carries the change is left as
 * it is.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import io.realm.RealmSchema
import java.util.Date

/**
 * oldVersion is the schema version stored in the file. For example, oldVersion 25 skips the first
 * two blocks (25 < 24 and 25 < 25 are false) and runs every block from "< 26" through "< 34". Each
 * block uses !! on schema lookups, so a class missing from the schema throws NullPointerException
 * and stops the migration.
 */
fun migrateRealm2019_2020(schema: RealmSchema, oldVersion: Long) {
    // Migrate 24 -> 25 : add 'qrCodeEnabled' field to UserSettings
    if (oldVersion < 24) {
        schema.get("UserSettings")!!.also {
            if (!it.hasField("qrCodeEnabled")) {
                it.addField("qrCodeEnabled", Boolean::class.java)
            }
        }
    }
    // Migrate 25 -> 26 : add 'uploadHash' field to WhisperLog
    if (oldVersion < 25) {
        schema.get("WhisperLog")!!.also {
            if (!it.hasField("uploadHash")) {
                it.addField("uploadHash", Int::class.java)
            }
        }
    }
    // Migrate 26 -> 27 : Changes related to notes
    if (oldVersion < 26) {
        schema["Task"]!!.also { objectSchema ->
            if (!objectSchema.hasField("hasNotes")) {
                objectSchema.addField("hasNotes", Boolean::class.java)
                // latestAttachment is added only when hasNotes is missing, so both fields hang on
                // that one check. The later "< 28" step removes latestAttachment again.
                objectSchema.addField("latestAttachment", String::class.java)
            }
        }
        schema.create("TaskNoteDraft").apply {
            // id is both a field and the primary key of TaskNoteDraft, set in one chained call.
            addField("id", Int::class.java).addPrimaryKey("id")
            addField("status", Int::class.java)
            addField("userId", Int::class.java)
            addField("taskId", Int::class.java)
            addField("content", String::class.java)
            addField("createdAt", Date::class.java)
        }
        schema["TaskQueue"]!!.also { objectSchema ->
            if (!objectSchema.hasField("note")) {
                objectSchema.addField("note", String::class.java)
            }
        }
    }
    // Migrate 27 -> 28 : Remove 'fileSize' field from TaskQueue
    if (oldVersion < 27) {
        // The hasField guard keeps a schema that has no fileSize from failing on removeField.
        schema["TaskQueue"]!!.also { objectSchema ->
            if (objectSchema.hasField("fileSize")) {
                objectSchema.removeField("fileSize")
            }
        }
    }
    // Migrate 28 -> 29 : add TaskAttachment model
    if (oldVersion < 28) {
        // The class is created only when absent. If it already existed, the fields below are not
        // checked, which is why the "< 29" step adds userId separately.
        if (!schema.contains("TaskAttachment")) {
            schema.create("TaskAttachment").apply {
                addField("id", Int::class.java)
                addField("taskId", Int::class.java)
                addField("userId", Int::class.java)
                addField("format", String::class.java)
                addField("fileName", String::class.java)
                addField("originalFileName", String::class.java)
                addField("createdAt", Date::class.java)
                addField("lastModified", Date::class.java)
                addField("ownerName", String::class.java)
                addField("include", Boolean::class.java)
                addField("fileMd5", String::class.java)
                addField("uploadStatus", Int::class.java)
                addField("uploadId", String::class.java)
            }
        }

        schema["Task"]!!.also { objectSchema ->
            if (objectSchema.hasField("latestAttachment")) {
                objectSchema.removeField("latestAttachment")
            }
            if (!objectSchema.hasField("hasAttachments")) {
                objectSchema.addField("hasAttachments", Boolean::class.java)
            }
            if (!objectSchema.hasField("documentPrinted")) {
                objectSchema.addField("documentPrinted", Boolean::class.java)
            }
        }

        schema["TaskQueue"]!!.also { objectSchema ->
            if (!objectSchema.hasField("taskAttachments")) {
                // The list field points at the TaskAttachment schema, so it must come after the
                // creation above. The !! throws if TaskAttachment is still missing.
                objectSchema.addRealmListField("taskAttachments", schema["TaskAttachment"]!!)
            }
            if (!objectSchema.hasField("userId")) {
                objectSchema.addField("userId", Int::class.java)
            }
        }
        schema["Patient"]!!.also { objectSchema ->
            if (!objectSchema.hasField("orderId")) {
                objectSchema.addField("orderId", String::class.java)
            }
        }
    }
    // Migrate 29 -> 30 : add primary key to TaskAttachment
    if (oldVersion < 29) {
        // The index and the primary key are checked separately, so a class that has one but not
        // the other gets only what it lacks.
        schema["TaskAttachment"]!!.also { objectSchema ->
            if (!objectSchema.hasIndex("id")) {
                objectSchema.addIndex("id")
            }
            if (!objectSchema.hasPrimaryKey()) {
                objectSchema.addPrimaryKey("id")
            }
            if (!objectSchema.hasField("userId")) {
                objectSchema.addField("userId", Int::class.java)
            }
        }
    }
    // Migrate 30 -> 31 : add 'contactEmailAddress' to  UserSettings
    if (oldVersion < 30) {
        schema["UserSettings"]!!.also {
            if (!it.hasField("contactEmailAddress")) {
                it.addField("contactEmailAddress", String::class.java)
            }
        }
    }
    // Migrate 31 -> 32 : add 'allowSecurityPin' to UserSettings and 'securityPin' to User
    if (oldVersion < 31) {
        schema["UserSettings"]!!.also {
            if (!it.hasField("allowSecurityPin")) {
                it.addField("allowSecurityPin", Boolean::class.java)
            }
        }
        schema["User"]!!.also {
            if (!it.hasField("securityPin")) {
                it.addField("securityPin", String::class.java)
            }
        }
    }
    // Migrate 32 -> 33 : add 'lastUsedPatients' to User and 'rememberPatients' to UserSettings
    if (oldVersion < 32) {
        schema["User"]!!.also {
            if (!it.hasField("lastUsedPatients")) {
                // The list links User to Patient objects. The 2020–2021 steps later rename Patient
                // to Subject and this field to lastUsedSubjects.
                it.addRealmListField("lastUsedPatients", schema["Patient"]!!)
            }
        }
        schema["UserSettings"]!!.also {
            if (!it.hasField("rememberPatients")) {
                it.addField("rememberPatients", Boolean::class.java)
            }
        }
    }
    // Migrate 33 -> 34 : add 'custom' to Patient
    if (oldVersion < 33) {
        schema["Patient"]!!.also {
            if (!it.hasField("custom")) {
                it.addField("custom", Boolean::class.java)
            }
        }
    }
    // Migrate 34 -> 35 : add several user settings
    if (oldVersion < 34) {
        // All eight settings are added independently, each under its own hasField check, so a
        // schema that already has some of them gains only the rest.
        schema["UserSettings"]!!.also {
            if (!it.hasField("taskAttachmentsEnabled")) {
                it.addField("taskAttachmentsEnabled", Boolean::class.java)
            }
            if (!it.hasField("taskHistoryEnabled")) {
                it.addField("taskHistoryEnabled", Boolean::class.java)
            }
            if (!it.hasField("opusComplexity")) {
                it.addField("opusComplexity", String::class.java)
            }
            if (!it.hasField("darkModeEnabled")) {
                it.addField("darkModeEnabled", Boolean::class.java)
            }
            if (!it.hasField("intercomEnabled")) {
                it.addField("intercomEnabled", Boolean::class.java)
            }
            if (!it.hasField("deviceAssureEnabled")) {
                it.addField("deviceAssureEnabled", Boolean::class.java)
            }
            if (!it.hasField("patientHistoryDeleteSeconds")) {
                it.addField("patientHistoryDeleteSeconds", Int::class.java)
            }
            if (!it.hasField("patientHistoryDeleteResetMidnight")) {
                it.addField("patientHistoryDeleteResetMidnight", Boolean::class.java)
            }
        }
    }
}
