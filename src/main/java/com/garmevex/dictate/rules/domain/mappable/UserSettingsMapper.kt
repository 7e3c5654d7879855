package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.CategoryType
import com.garmevex.dictate.rules.domain.model.UserSettings
import io.realm.RealmList
import json.JsonObject

// The EULA is requested when settings exist but carry no "agreed_at" value.
private fun JsonObject?.checkEulaRequested(): Boolean {
    // With no settings object the EULA is never requested.
    if (this == null) {
        return false
    }
    return getString("agreed_at").isNullOrEmpty()
}

fun mapUserSettings(i: Int, string: String): UserSettings? {
    val json = parse(string)
    // A body that is not an object gives null here, while the mapper below turns a null object
    // into all-default settings.
    val obj = json as? JsonObject ?: return null
    return mapUserSettingsJsonObject(i, obj)
}

/**
 * obj may be null. Every field then falls back to its default, so this always returns settings.
 */
fun mapUserSettingsJsonObject(i: Int, obj: JsonObject?): UserSettings {
    val requestEula = obj.checkEulaRequested()
    // patientsEnabled follows this list: only a non-empty "patientListUser" array enables
    // patients.
    val patientListUser = RealmList<String>()
    val list = obj?.getArray("patientListUser") ?: emptyList()
    if (list.isNotEmpty()) {
        patientListUser.addAll(list)
    }

    // localPhone drops every occurrence of countryCode, not only a leading one. For example, phone
    // "+4412345" with code "+44" gives "12345".
    return UserSettings(
        i,
        debug = obj?.getBoolean("debug") ?: false,
        playbackBlocked = obj?.getBoolean("playbackBlocked") ?: false,
        pushEnabled = obj?.getObject("notifications")?.getBoolean("push") ?: false,
        draftEnabled = obj?.getBoolean("draftEnabled") ?: false,
        approvalEnabled = obj?.getBoolean("approvalEnabled") ?: false,
        editApprovalEnabled = obj?.getBoolean("editApprovalEnabled") ?: false,
        ipmTable = obj?.getString("ipmTable").orEmpty(),
        patientsEnabled = !patientListUser.isNullOrEmpty(),
        patientListUser = patientListUser,
        patientTypeDictionary = obj?.getString("patientTypeDictionary").orEmpty(),
        category = obj?.getString("category") ?: CategoryType.MEDICAL.type,
        qrCodeEnabled = obj?.getBoolean("qrCodeEnabled") ?: false,
        contactEmail = obj?.getObject("notifications")?.getString("contact_email").orEmpty(),
        rememberPatientsEnabled = obj?.getBoolean("rememberPatients") ?: false,
        forceSecurityPin = obj?.getBoolean("forceSecurityPin") ?: false,
        securityPinMode = obj?.getString("securityPinMode") ?: "default",
        allowSecurityPin = obj?.getBoolean("allowSecurityPin") ?: false,
        taskAttachmentsEnabled = obj?.getBoolean("taskAttachmentsEnabled") ?: false,
        taskHistoryEnabled = obj?.getBoolean("taskHistoryEnabled") ?: false,
        androidOpusComplexity = obj?.getString("androidOpusComplexity") ?: "{\"low_end\":2,\"high_end\":5}",
        autoPurge = obj?.getBoolean("androidDarkModeEnabled") ?: false,
        intercomEnabled = obj?.getBoolean("intercomEnabled") ?: true,
        androidDeviceAssureEnabled = obj?.getBoolean("androidDeviceAssureEnabled") ?: false,
        patientHistoryDeleteSeconds = obj?.getInt("patientHistoryDeleteSeconds") ?: 0,
        patientHistoryDeleteResetMidnight = obj?.getBoolean("patientHistoryDeleteResetMidnight") ?: false,
        rememberPatientsLimit = obj?.getInt("rememberPatientsLimit") ?: 0,
        patientSelectorRestrictSearch = obj?.getBoolean("disablePatientSearch") ?: false,
        patientSelectorRestrictDate = obj?.getBoolean("disablePatientDateFilter") ?: false,
        androidAutoSkipEnabled = obj?.getBoolean("monitor") ?: false,
        pushStatus = requestEula,
        tempPass = obj?.getBoolean("isTempPass") ?: false,
        phone = obj.resolveKey("skipPhone"),
        email = obj.skipEmail(),
        signature = obj.resolveKey("skipSignature"),
        rules = mapPasswordRulesJsonObject(obj),
        // Local phone number: the profile phone with the country code stripped.
        localPhone = obj?.getObject("profile")?.getString("phone")?.replace(
            obj.getString("countryCode") ?: "",
            ""
        ) ?: ""
    )
}

// True unless the key holds a non-empty string or a true boolean.
private fun JsonObject?.resolveKey(key: String): Boolean {
    // A missing object or key means skip (true). "" or false also give true, and so do numbers.
    // "x" or true give false.
    val obj = this ?: return true
    val value = obj[key] ?: return true
    return !(value is String && value.isNotEmpty() ||
            (value is Boolean && value))
}

/**
 * Email is skipped only when the key says skip and notifications lacks "emailVerified". That key's
 * value is never read.
 */
private fun JsonObject?.skipEmail(): Boolean {
    val skipEmail = this.resolveKey("skipEmail")
    if (!skipEmail) {
        return false
    }
    val notifications = this?.getObject("notifications")
    return !(notifications?.containsKey("emailVerified") ?: false)
}
