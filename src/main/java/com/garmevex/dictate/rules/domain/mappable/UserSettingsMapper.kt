/*
 * Builds a UserSettings for user i from a settings JSON object, reading flat flags plus the nested
 * "notifications" and "profile" objects. mapUserSettings parses a string and returns null only
 * when the result is not an object; mapUserSettingsJsonObject then always returns settings, even
 * for a null object. The private extensions derive the onboarding flags: checkEulaRequested from
 * "agreed_at", resolveKey from the skip keys, and skipEmail from "skipEmail" together with the
 * notifications object.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.CategoryType
import com.garmevex.dictate.rules.domain.model.UserSettings
import io.realm.RealmList
import com.beust.klaxon.JsonObject

// The EULA is requested when settings exist but carry no "agreed_at" value.
private fun JsonObject?.checkEulaRequested(): Boolean {
    // A null object requests no EULA, the opposite of resolveKey, which treats null as requested.
    if (this == null) {
        return false
    }
    // An empty "agreed_at" counts as not agreed, so "agreed_at": "" still requests the EULA.
    return string("agreed_at").isNullOrEmpty()
}

fun mapUserSettings(i: Int, string: String): UserSettings? {
    val json = parse(string)
    val obj = json as? JsonObject ?: return null
    return mapUserSettingsJsonObject(i, obj)
}

/**
 * With a null obj every flag falls back to its default (false, except intercomEnabled, which
 * defaults to true), while phoneRequested, signatureRequested and contactMailRequested all come
 * out true.
 */
fun mapUserSettingsJsonObject(i: Int, obj: JsonObject?): UserSettings {
    val requestEula = obj.checkEulaRequested()
    // hasPatients follows this list: only a non-empty "patientListUser" array enables
    // patients.
    val patientListUser = RealmList<String>()
    // A missing array or a null obj gives an empty list, which leaves hasPatients false.
    val list = obj?.array<String>("patientListUser") ?: emptyList()
    if (list.isNotEmpty()) {
        patientListUser.addAll(list)
    }

    // phoneNumber drops every occurrence of countryCode, not only a leading one. For example, phone
    // "+4412345" with code "+44" gives "12345".
    return UserSettings(
        i,
        debug = obj?.boolean("debug") ?: false,
        playbackBlocked = obj?.boolean("playbackBlocked") ?: false,
        notifyPendingApproval = obj?.obj("notifications")?.boolean("push") ?: false,
        draftEnabled = obj?.boolean("draftEnabled") ?: false,
        approvalEnabled = obj?.boolean("approvalEnabled") ?: false,
        editApprovalEnabled = obj?.boolean("editApprovalEnabled") ?: false,
        ipmTable = obj?.string("ipmTable").orEmpty(),
        hasPatients = !patientListUser.isNullOrEmpty(),
        patientListUser = patientListUser,
        patientTypeDictionary = obj?.string("patientTypeDictionary").orEmpty(),
        category = obj?.string("category") ?: CategoryType.MEDICAL.type,
        qrCodeEnabled = obj?.boolean("qrCodeEnabled") ?: false,
        contactEmailAddress = obj?.obj("notifications")?.string("contact_email").orEmpty(),
        rememberPatients = obj?.boolean("rememberPatients") ?: false,
        forceSecurityPin = obj?.boolean("forceSecurityPin") ?: false,
        securityPinMode = obj?.string("securityPinMode") ?: "default",
        allowSecurityPin = obj?.boolean("allowSecurityPin") ?: false,
        taskAttachmentsEnabled = obj?.boolean("taskAttachmentsEnabled") ?: false,
        taskHistoryEnabled = obj?.boolean("taskHistoryEnabled") ?: false,
        opusComplexity = obj?.string("androidOpusComplexity") ?: "{\"low_end\":2,\"high_end\":5}",
        darkModeEnabled = obj?.boolean("androidDarkModeEnabled") ?: false,
        intercomEnabled = obj?.boolean("intercomEnabled") ?: true,
        deviceAssureEnabled = obj?.boolean("androidDeviceAssureEnabled") ?: false,
        patientHistoryDeleteSeconds = obj?.int("patientHistoryDeleteSeconds") ?: 0,
        patientHistoryDeleteResetMidnight = obj?.boolean("patientHistoryDeleteResetMidnight") ?: false,
        rememberSubjectsLimit = obj?.int("rememberPatientsLimit") ?: 0,
        disablePatientSearch = obj?.boolean("disablePatientSearch") ?: false,
        disablePatientDateFilter = obj?.boolean("disablePatientDateFilter") ?: false,
        monitor = obj?.boolean("monitor") ?: false,
        eulaRequested = requestEula,
        passwordRequested = obj?.boolean("isTempPass") ?: false,
        phoneRequested = obj.resolveKey("skipPhone"),
        contactMailRequested = obj.skipEmail(),
        signatureRequested = obj.resolveKey("skipSignature"),
        passwordRules = mapPasswordRulesJsonObject(obj),
        // Local phone number: the profile phone with the country code stripped.
        phoneNumber = obj?.obj("profile")?.string("phone")?.replace(
            obj.string("countryCode") ?: "",
            ""
        ) ?: ""
    )
}

// True unless the key holds a non-empty string or a true boolean.
private fun JsonObject?.resolveKey(key: String): Boolean {
    val obj = this ?: return true
    // A missing object, a missing key or a JSON null all count as requested.
    val value = obj[key] ?: return true
    // For example, "skipPhone": true or "skipPhone": "no" gives false, while false, "" or a number
    // such as 1 gives true, since only strings and booleans are checked.
    return !(value is String && value.isNotEmpty() ||
            (value is Boolean && value))
}

/**
 * Contact mail is requested only when skipEmail resolves true and "notifications" has no
 * "emailVerified" key; the key's presence alone, whatever its value, cancels the request.
 */
private fun JsonObject?.skipEmail(): Boolean {
    val skipEmail = this.resolveKey("skipEmail")
    if (!skipEmail) {
        return false
    }
    val notifications = this?.obj("notifications")
    return !(notifications?.containsKey("emailVerified") ?: false)
}
