/*
 * Continues the stepwise schema upgrade for the next version range: it adds settings fields,
 * renames file-name fields, renames the Patient classes to Subject and creates PasswordRules.
 * Blocks run in ascending order for every step whose threshold is above oldVersion, so the renames
 * in the "< 38" block happen before the "< 40" block refers to Subject. The early blocks fetch
 * classes with !!, while the later blocks use ?., so there a missing class skips that change
 * instead of throwing.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import io.realm.RealmSchema
import java.util.Date

fun migrationRealm2020_2021(schema: RealmSchema, oldVersion: Long) {
    // Migrate 35 -> 36 : add rememberPatientsLimit to UserSettings
    if (oldVersion < 35) {
        schema["UserSettings"]!!.also {
            if (!it.hasField("rememberPatientsLimit")) {
                it.addField("rememberPatientsLimit", Int::class.java)
            }
        }
    }

    // Migrate 36 -> 37 : rename fileNameOnDevice to uuid and fileNameOnServer to fileName
    if (oldVersion < 36) {
        // Each rename is guarded by hasField, so a field already named uuid or fileName is left
        // alone. Task and TaskQueue rename both fields, while PatientHistory and WhisperLog rename
        // only fileNameOnDevice.
        schema["TaskQueue"]!!.also { objectSchema ->
            if (objectSchema.hasField("fileNameOnDevice"))
                objectSchema.renameField("fileNameOnDevice", "uuid")
            if (objectSchema.hasField("fileNameOnServer"))
                objectSchema.renameField("fileNameOnServer", "fileName")
        }
        schema["Task"]!!.also { objectSchema ->
            if (objectSchema.hasField("fileNameOnDevice"))
                objectSchema.renameField("fileNameOnDevice", "uuid")
            if (objectSchema.hasField("fileNameOnServer"))
                objectSchema.renameField("fileNameOnServer", "fileName")
        }
        schema["PatientHistory"]!!.also { objectSchema ->
            if (objectSchema.hasField("fileNameOnDevice"))
                objectSchema.renameField("fileNameOnDevice", "uuid")
        }

        schema["WhisperLog"]!!.also { objectSchema ->
            if (objectSchema.hasField("fileNameOnDevice"))
                objectSchema.renameField("fileNameOnDevice", "uuid")
        }

    }

    // Migrate 37 -> 38 : Add new field to the User model
    if (oldVersion < 37) {
        schema["User"]!!.also { objectSchema ->
            if (!objectSchema.hasField("confirmUploadEnabled"))
                objectSchema.addField("confirmUploadEnabled", Boolean::class.java)
        }
    }

    // Migrate 38 -> 39 : Add subjects models
    if (oldVersion < 38) {
        // Every later step, both in this block and in the "< 40" block, has to use the new names
        // Subject and SubjectHistory.
        schema.rename("Patient", "Subject")
        schema.rename("PatientHistory", "SubjectHistory")
        schema.get("User")?.renameField("lastUsedPatients", "lastUsedSubjects")
        schema.get("Subject")?.addField("subjectSex", String::class.java)
        schema.get("TaskQueue")?.renameField("patient", "subject")
        schema.get("UserSettings")?.renameField("rememberPatientsLimit", "rememberSubjectsLimit")

        // This list holds String values rather than links to another class.
        schema.get("UserSettings")?.addRealmListField("patientListUser", String::class.java)
    }

    // Migrate 39 -> 40 : Add Search to patients
    if (oldVersion < 39) {
        schema.get("UserSettings")?.addField("disablePatientSearch", Boolean::class.java)
        schema.get("UserSettings")?.addField("disablePatientDateFilter", Boolean::class.java)
    }

    // Migrate 40 -> 41 : patientStatus to patients, password rules to extend password flow
    if (oldVersion < 40) {
        schema.get("Subject")?.addField("patientStatus", String::class.java)
        if (!schema.contains("PasswordRules")) {
            schema.create("PasswordRules").addField("canUserUpdatePasswordFromSettings", Boolean::class.java)
                .addField("passwordExpireDate", Date::class.java).addField("passwordLength", Int::class.java)
                .addField("passwordLowercase", Boolean::class.java).addField("passwordUppercase", Boolean::class.java)
                .addField("passwordNumbers", Boolean::class.java).addField("passwordSymbols", Boolean::class.java)
        }
        // The !! relies on PasswordRules existing, which the guarded create just above ensures.
        // The field is a single object link, not a list.
        schema.get("UserSettings")?.addRealmObjectField("passwordRules", schema.get("PasswordRules")!!)
        schema.get("UserSettings")?.addField("phoneNumber", String::class.java)
        schema.get("User")?.addField("prefix", String::class.java)
        schema.get("User")?.addField("jobTitle", String::class.java)
    }
}
