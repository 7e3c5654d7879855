/*
 * Upgrades a stored Realm schema, and some of its rows, from the version it was saved at to the
 * newest one in a single call that Realm makes with a dynamic handle and the old version number.
 * Each block runs when oldVersion is below its step number, so a store at version 9 runs every
 * block with a higher threshold, in file order. Later blocks depend on classes and fields created
 * by earlier ones. Many steps check contains or hasField first and so skip work already done,
 * while others also rewrite or delete rows through transform and queries on the same DynamicRealm.
 */
package com.garmevex.dictate.rules.domain.repository.migration

import com.garmevex.dictate.rules.domain.model.event.UploadStatus

import io.realm.DynamicRealm
import io.realm.RealmSchema

import java.util.Date

/**
 * realm is used for row queries and deletes, and schema for class and field changes; because every
 * later check is a strict less-than, a store already at 23 or above is left unchanged.
 */
fun migrateRealm2016_2018(realm: DynamicRealm, schema: RealmSchema, oldVersion: Long) {
    // Looked up once and shared by the version 0, 1, 21 and 22 blocks; the !! makes the whole
    // migration throw if no TaskQueue class exists, whatever the old version.
    val taskQueueSchema = schema.get("TaskQueue")!!
    // A store at version 0 also passes every later less-than check, so after this block it runs
    // all the other steps too.
    if (oldVersion == 0L) {
        // Credential is created first so the credential link added to TaskQueue further down has a
        // target class.
        if (!schema.contains("Credential")) {
            schema.create("Credential")
                .addField("accessKeyId", String::class.java)
                .addField("secretAccessKey", String::class.java)
                .addField("sessionToken", String::class.java)
                .addField("bucketName", String::class.java)
                .addField("key", String::class.java)
                .addField("duration", java.lang.Long.TYPE)
                .addField("created", Date::class.java)
        }
        // RealmETag is the element class for the realmETags list added to TaskQueue below.
        if (!schema.contains("RealmETag")) {
            schema.create("RealmETag")
                .addField("partNumber", java.lang.Integer.TYPE)
                .addField("eTag", String::class.java)
        }

        val schemaUser = schema.get("User")!!
        if (schemaUser.hasField("tokenExpiration")) {
            schemaUser.removeField("tokenExpiration")
        }

        if (taskQueueSchema.hasField("countParts")) {
            taskQueueSchema.removeField("countParts")
        }
        if (taskQueueSchema.hasField("lastPartSent")) {
            taskQueueSchema.removeField("lastPartSent")
        }
        if (!taskQueueSchema.hasField("partsSent")) {
            taskQueueSchema.addField("partsSent", Integer.TYPE)
        }
        if (!taskQueueSchema.hasField("uploadId")) {
            taskQueueSchema.addField("uploadId", String::class.java)
        }
        // Dropping and re-adding the column turns uploadStatus into an int but loses its stored
        // values, and existing rows start with 0.
        if (taskQueueSchema.hasField("uploadStatus")) {
            taskQueueSchema.removeField("uploadStatus")
            taskQueueSchema.addField("uploadStatus", Integer.TYPE)
        }
        if (!taskQueueSchema.hasField("userId")) {
            taskQueueSchema.addField("userId", Integer.TYPE)
        }
        if (!taskQueueSchema.hasField("uploadRetry")) {
            taskQueueSchema.addField("uploadRetry", Integer.TYPE)
        }
        if (!taskQueueSchema.hasField("uploadId")) {
            taskQueueSchema.addField("uploadId", String::class.java)
        }
        if (!taskQueueSchema.hasField("credential")) {
            val schemaClass = schema.get("Credential")!!
            taskQueueSchema.addRealmObjectField("credential", schemaClass)
        }
        if (!taskQueueSchema.hasField("realmETags")) {
            val schemaClass = schema.get("RealmETag")!!
            taskQueueSchema.addRealmListField("realmETags", schemaClass)
        }

        // Task gets its own uploadProgress and uploadStatus ints, separate from the TaskQueue
        // columns above.
        val schemaClass = schema.get("Task")!!
        if (!schemaClass.hasField("uploadProgress")) {
            schemaClass.addField("uploadProgress", Integer.TYPE)
        }
        if (!schemaClass.hasField("uploadStatus")) {
            schemaClass.addField("uploadStatus", Integer.TYPE)
        }
    }

    if (oldVersion < 1) {
        // Patient must already exist as a class, or the !! throws before the link is added.
        val schemaTask = schema.get("Task")!!
        if (!schemaTask.hasField("patient")) {
            val schemaClass = schema.get("Patient")!!
            schemaTask.addRealmObjectField("patient", schemaClass)
        }
        if (!taskQueueSchema.hasField("appVersion")) {
            taskQueueSchema.addField("appVersion", Integer.TYPE)
        }
    }

    // Adds userId to Group, and userId and an int old column to DocumentType after dropping its
    // primary key; step 3 removes these DocumentType columns again.
    if (oldVersion < 2) {
        val schemaClass = schema.get("Group")!!
        if (!schemaClass.hasField("userId")) {
            schemaClass.addField("userId", Integer.TYPE)
        }
        val schemaDocumentType = schema.get("DocumentType")!!
        if (schemaDocumentType.hasPrimaryKey()) {
            schemaDocumentType.removePrimaryKey()
        }
        if (!schemaDocumentType.hasField("userId")) {
            schemaDocumentType.addField("userId", Integer.TYPE)
        }
        if (!schemaDocumentType.hasField("old")) {
            schemaDocumentType.addField("old", Integer.TYPE)
        }
    }

    if (oldVersion < 3) {
        // Holds the DocumentType class; its key and its groupId, userId and old columns are all
        // dropped if present.
        val schemaTaskQueue = schema.get("DocumentType")!!
        if (schemaTaskQueue.hasPrimaryKey()) {
            schemaTaskQueue.removePrimaryKey()
        }
        if (schemaTaskQueue.hasField("groupId")) {
            schemaTaskQueue.removeField("groupId")
        }
        if (schemaTaskQueue.hasField("userId")) {
            schemaTaskQueue.removeField("userId")
        }
        if (schemaTaskQueue.hasField("old")) {
            schemaTaskQueue.removeField("old")
        }

        val schemaGroup = schema.get("Group")!!
        if (!schemaGroup.hasField("documentTypes")) {
            val schemaDocumentType2 = schema.get("DocumentType")!!
            schemaGroup.addRealmListField("documentTypes", schemaDocumentType2)
        }
        if (!schemaGroup.hasField("userId")) {
            schemaGroup.addField("userId", Integer.TYPE)
        }
        // On Group, old is added as a boolean rather than the int used on DocumentType in step 2.
        if (!schemaGroup.hasField("old")) {
            schemaGroup.addField("old", java.lang.Boolean.TYPE)
        }

        // This create has no contains check, so it expects WhisperLog not to exist yet.
        schema.create("WhisperLog")
            .addField("userId", Integer.TYPE)
            .addField("taskId", Integer.TYPE)
            .addField("fileNameOnDevice", String::class.java)
            .addField("date", Date::class.java)
            .addField("description", String::class.java)
    }

    // For a store below version 2, Group gains userId in step 2, keeps it in step 3 because it
    // already exists, and loses it here; User then reaches its groups through a list field
    // instead.
    if (oldVersion < 4) {
        val schemaClass = schema.get("Group")!!
        if (schemaClass.hasField("userId")) {
            schemaClass.removeField("userId")
        }
        val schemaClass2 = schema.get("User")!!
        if (!schemaClass2.hasField("groups")) {
            val schemaClass3 = schema.get("Group")!!
            schemaClass2.addRealmListField("groups", schemaClass3)
        }
        val schemaClass4 = schema.get("DocumentType")!!
        // Step 3 removed the int old column from DocumentType, so for stores below 3 this adds it
        // back as a boolean.
        if (!schemaClass4.hasField("old")) {
            schemaClass4.addField("old", java.lang.Boolean.TYPE)
        }
    }

    if (oldVersion < 5) {
        // UserSettings is created without a guard and then linked from User as a single object
        // field.
        val schemaClass = schema.create("UserSettings")
        schemaClass.addField("debug", java.lang.Boolean.TYPE)
        val schemaClass2 = schema.get("User")!!
        val schemaClass3 = schema.get("UserSettings")!!
        schemaClass2.addRealmObjectField("userSettings", schemaClass3)
    }

    if (oldVersion < 6) {
        val schemaClass = schema.get("UserSettings")!!
        schemaClass.addField("playbackAllowed", java.lang.Boolean.TYPE)
    }

    if (oldVersion < 7) {
        val schemaClass = schema.get("UserSettings")!!
        // Steps 6 and 7 together leave a store below 6 with a playbackBlocked boolean; for a store
        // that was at 6, the rename keeps the stored values.
        schemaClass.renameField("playbackAllowed", "playbackBlocked")
    }

    if (oldVersion < 8) {
        // userId is added without a hasField check, so an existing userId column on Task would
        // make addField throw.
        if (schema.contains("Task")) {
            val schemaClass = schema.get("Task")!!
            schemaClass.addField("userId", Integer.TYPE)
        }
    }

    if (oldVersion < 9) {
        // The contains check makes this step a no-op when there is no Patient class, unlike the !!
        // lookups in steps 1 and 12.
        if (schema.contains("Patient")) {
            val schemaClass = schema.get("Patient")!!
            if (!schemaClass.hasField("middleName")) {
                schemaClass.addField("middleName", String::class.java)
            }
            if (!schemaClass.hasField("lastName")) {
                schemaClass.addField("lastName", String::class.java)
            }
        }
    }

    if (oldVersion < 10) {
        if (!schema.contains("MergeFields")) {
            schema.create("MergeFields")
                .addField("firstName", String::class.java)
                .addField("middleName", String::class.java)
                .addField("lastName", String::class.java)
                .addField("subjectId", String::class.java)
                .addField("dob", String::class.java)
        }
        // MergeFields is created just above so that LatestTranscription can hold an object link to
        // it, and Task then links to LatestTranscription.
        if (!schema.contains("LatestTranscription")) {
            val latestTranscription = schema.create("LatestTranscription")
            val mergeFields = schema.get("MergeFields")!!
            latestTranscription
                .addRealmObjectField("mergeFields", mergeFields)
        }

        val schemaTask = schema.get("Task")!!
        if (!schemaTask.hasField("latestTranscription")) {
            val latestTranscription = schema.get("LatestTranscription")!!
            schemaTask.addRealmObjectField("latestTranscription", latestTranscription)
        }

        // The patient link added in step 1 is dropped here, so a store below 1 adds it and removes
        // it again within one run.
        if (schemaTask.hasField("patient")) {
            schemaTask.removeField("patient")
        }
        if (schemaTask.hasField("subject")) {
            schemaTask.removeField("subject")
        }
    }

    if (oldVersion < 11) {
        // Existing rows get distinct negative ids before "id" becomes the primary key.
        var latestTranscriptionId = -1
        val latestTranscription = schema.get("LatestTranscription")!!
        if (!latestTranscription.hasField("id")) {
            latestTranscription.addField("id", java.lang.Integer.TYPE)
        }
        // transform visits every row in turn; with three rows the ids become -1, -2 and -3 and the
        // counter ends at -4, so the values are distinct when addPrimaryKey runs afterwards.
        latestTranscription.transform { obj ->
            obj?.setInt("id", latestTranscriptionId)
            latestTranscriptionId--
        }
        if (!latestTranscription.hasPrimaryKey()) {
            latestTranscription.addPrimaryKey("id")
        }

        // Each class has its own counter, so numbering restarts at -1 for MergeFields, Audio,
        // AudioMeta and UserSettings.
        var mergeFieldsId = -1
        val mergeFields = schema.get("MergeFields")!!
        if (!mergeFields.hasField("id")) {
            mergeFields.addField("id", java.lang.Integer.TYPE)
        }
        mergeFields.transform { obj ->
            obj?.setInt("id", mergeFieldsId)
            mergeFieldsId--
        }
        if (!mergeFields.hasPrimaryKey()) {
            mergeFields.addPrimaryKey("id")
        }

        var audioId = -1
        val audio = schema.get("Audio")!!
        if (!audio.hasField("id")) {
            audio.addField("id", java.lang.Integer.TYPE)
        }
        audio.transform { obj ->
            obj?.setInt("id", audioId)
            audioId--
        }
        if (!audio.hasPrimaryKey()) {
            audio.addPrimaryKey("id")
        }


        var audioMetaId = -1
        val audioMeta = schema.get("AudioMeta")!!
        // removeField has no hasField guard here, so AudioMeta must still have a size column.
        audioMeta.removeField("size")
        if (!audioMeta.hasField("id")) {
            audioMeta.addField("id", java.lang.Integer.TYPE)
        }
        audioMeta.transform { obj ->
            obj?.setInt("id", audioMetaId)
            audioMetaId--
        }
        if (!audioMeta.hasPrimaryKey()) {
            audioMeta.addPrimaryKey("id")
        }


        val userSettings = schema.get("UserSettings")!!
        // Every UserSettings row is deleted before the id field is added, so the transform below
        // visits no rows and the settings start empty.
        realm.where("UserSettings").findAll().deleteAllFromRealm()

        var userSettingsId = -1
        if (!userSettings.hasField("id")) {
            userSettings.addField("id", java.lang.Integer.TYPE)
        }
        userSettings.transform { obj ->
            obj?.setInt("id", userSettingsId)
            userSettingsId--
        }
        if (!userSettings.hasPrimaryKey()) {
            userSettings.addPrimaryKey("id")
        }

        // These four fields are added without hasField checks, so none of them may exist on
        // UserSettings yet.
        userSettings.addField("notifyPendingApproval", java.lang.Boolean.TYPE)
        userSettings.addField("draftEnabled", java.lang.Boolean.TYPE)
        userSettings.addField("approvalEnabled", java.lang.Boolean.TYPE)
        userSettings.addField("ipmTable", String::class.java)

        // Stored Subject and WhisperLog rows are removed, but the classes themselves stay in the
        // schema.
        realm.where("Subject").findAll().deleteAllFromRealm()
        realm.where("WhisperLog").findAll().deleteAllFromRealm()
        realm.delete("Subject")
    }

    if (oldVersion < 12) {
        val patient = schema.get("Patient")!!
        if (!patient.hasField("alternativeId")) {
            patient.addField("alternativeId", String::class.java)
        }
        if (!patient.hasField("admitDate")) {
            patient.addField("admitDate", Date::class.java)
        }
        if (!patient.hasField("prefix")) {
            patient.addField("prefix", String::class.java)
        }
    }

    if (oldVersion < 13) {
        val userSettings = schema.get("UserSettings")!!
        if (!userSettings.hasField("hasPatients")) {
            userSettings.addField("hasPatients", java.lang.Boolean.TYPE)
        }

        val mergeFields = schema.get("MergeFields")!!
        if (!mergeFields.hasField("prefix")) {
            mergeFields.addField("prefix", String::class.java)
        }
    }

    if (oldVersion < 14) {
        val mergeFields = schema.get("MergeFields")!!
        if (!mergeFields.hasField("visitorId")) {
            mergeFields.addField("visitorId", String::class.java)
        }

        val patient = schema.get("Patient")!!
        if (!patient.hasField("visitorId")) {
            patient.addField("visitorId", String::class.java)
        }
    }

    if (oldVersion < 15) {
        schema.get("TaskQueue")?.let {
            // audioSampleRate is added with no hasField check; existing rows start with 0.
            it.addField("audioSampleRate", java.lang.Integer.TYPE)
        }
    }

    if (oldVersion < 16) {
        val userSettings = schema.get("UserSettings")!!
        if (!userSettings.hasField("editApprovalEnabled")) {
            userSettings.addField("editApprovalEnabled", java.lang.Boolean.TYPE)
        }
    }

    if (oldVersion < 17) {
        // PatientHistory is created without a contains check and is not linked from any other
        // class.
        val schemaClass = schema.create("PatientHistory")
        schemaClass.addField("fileNameOnDevice", String::class.java)
            .addField("createdAt", Date::class.java)
            .addField("admitDate", Date::class.java)
            .addField("vid", String::class.java)
            .addField("userId", Integer.TYPE)
    }

    if (oldVersion < 18) {
        val schemaClass = schema.get("UserSettings")!!
        if (!schemaClass.hasField("category")) {
            schemaClass.addField("category", String::class.java)
        }
    }

    // There are no blocks for 19 or 20, so stores at 18, 19 or 20 all resume here.
    if (oldVersion < 21) {
        if (!taskQueueSchema.hasField("completed")) {
            taskQueueSchema.addField("completed", java.lang.Boolean.TYPE)
            // The transform runs only when completed has just been added, so stored values survive
            // a second pass. A row whose uploadStatus equals the DRAFT or NOT_READY value gets
            // false; any other status gets true.
            taskQueueSchema.transform { obj ->
                obj?.let {
                    val uploadStatus = it.getInt("uploadStatus")
                    it.setBoolean("completed", !(uploadStatus == UploadStatus.DRAFT.value || uploadStatus == UploadStatus.NOT_READY.value))
                }
            }
        }
    }

    if (oldVersion < 22) {
        // Each row's Credential key is copied into fileNameOnServer and the linked Credential
        // object is deleted before the link column is dropped; setString needs a fileNameOnServer
        // string field on TaskQueue.
        if (taskQueueSchema.hasField("credential")) {
            taskQueueSchema.transform { obj ->
                obj?.let {
                    it.getObject("credential")?.let { credential ->
                        credential.getString("key")?.let { key -> it.setString("fileNameOnServer", key) }
                        // A null key leaves fileNameOnServer as it was, but the Credential is
                        // still deleted; rows without a credential are skipped entirely.
                        credential.deleteFromRealm()
                    }
                }
            }
            taskQueueSchema.removeField("credential")

        }

        // The key column is removed only after the copy above, because that copy reads it from
        // each Credential.
        val credential = schema.get("Credential")!!
        if (credential.hasField("key")) {
            credential.removeField("key")
        }
    }

    if (oldVersion < 23) {
        val credential = schema.get("Credential")!!
        if (credential.hasField("duration")) {
            credential.removeField("duration")
        }
        // renameField keeps the stored Date values under the name expiration, and with no guard it
        // requires created to still be present.
        credential.renameField("created", "expiration")
    }
}
