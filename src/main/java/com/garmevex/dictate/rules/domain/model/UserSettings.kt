package com.garmevex.dictate.rules.domain.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Ignore

open class UserSettings(
    @PrimaryKey var id: Int = 0,

    // Debugging
    var debug: Boolean = false,

    // Block playback
    var playbackBlocked: Boolean = false,

    // Notify about pending approvals
    var notifyPendingApproval: Boolean = false,

    // Gate draft controls
    var draftEnabled: Boolean = false,

    // Gate approval functionality
    var approvalEnabled: Boolean = false,

    // Gate editing of approved tasks
    var editApprovalEnabled: Boolean = false,

    // IPM table name
    var ipmTable: String = "",

    // Does the client use patients?
    var hasPatients: Boolean = false,

    var patientListUser: RealmList<String> = RealmList(),

    // Supported patient type dictionary
    var patientTypeDictionary: String = "",

    // Category, medical by default
    var category: String = CategoryType.MEDICAL.type,

    // Flag if qr code is supported
    var qrCodeEnabled: Boolean = false,

    // Support email
    var contactEmailAddress: String = "",

    // Remember the last entered patients
    var rememberPatients: Boolean = false,

    // Force a security pin
    var forceSecurityPin: Boolean = false,

    // Style to use for security pins
    var securityPinMode: String = "default",

    // Allow adding a security pin
    var allowSecurityPin: Boolean = false,

    // Task attachments
    var taskAttachmentsEnabled: Boolean = false,

    // Task change history
    var taskHistoryEnabled: Boolean = false,

    // OPUS complexity thresholds
    var opusComplexity: String = "{\"low_end\":2,\"high_end\":5}",

    // Dark mode
    var darkModeEnabled: Boolean = false,

    // Intercom support
    var intercomEnabled: Boolean = true,

    // Device assure
    var deviceAssureEnabled: Boolean = false,

    // Delete patient history after this many seconds
    var patientHistoryDeleteSeconds: Int = 0,

    // Reset the history delete timer at midnight
    var patientHistoryDeleteResetMidnight: Boolean = false,

    // How many subjects to remember
    var rememberSubjectsLimit: Int = 0,

    // Disable patient search controls
    var disablePatientSearch: Boolean = false,

    // Disable the patient date filter
    var disablePatientDateFilter: Boolean = false,

    // Turn on monitoring (not persisted)
    @Ignore
    var monitor: Boolean = false,

    // EULA requested (not persisted)
    @Ignore
    var eulaRequested: Boolean = false,

    // Password requested (not persisted)
    @Ignore
    var passwordRequested: Boolean = false,

    // Is a phone number requested (not persisted)
    @Ignore
    var phoneRequested: Boolean = false,

    // Is the contact email requested (not persisted)
    @Ignore
    var contactMailRequested: Boolean = false,

    // Is a signature requested (not persisted)
    @Ignore
    var signatureRequested: Boolean = false,

    // Password rules
    var passwordRules: PasswordRules? = null,

    // Phone number
    var phoneNumber: String = "",
) : RealmObject() {

    // An empty category counts as medical, just like the MEDICAL type, so settings without a
    // category stay in medical mode; any other value turns it off. The value is worked out from
    // category on every read.
    val isMedicalMode : Boolean
        get() = category.isEmpty().let { it || category == CategoryType.MEDICAL.type }

}
