package app.util

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.mappable.parseOpusComplexity
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import io.realm.Realm

object UserSettingsQueries {

// Query functions for the settings of the current valid user.

/**
 * Gets the subject history settings.
 * @return a [SubjectHistorySettings] which is set of configured user settings for
 * patient history.
 */
fun getSubjectHistorySettings(): SubjectHistorySettings {
    // Initialize to default.
    var subjectHistorySettings = SubjectHistorySettings(0, false)
    // Open the database.
    val realm = Realm.getDefaultInstance()
    // Try to read information if the database content is available.
    loadValidUser(realm)?.let { user ->
        // If the user is available but the settings are not, keep the default.
        val settings = user.userSettings
        // Settings are copied into a plain object before the realm is closed, since Realm objects
        // cannot be read after close.
        if (settings != null) {
            subjectHistorySettings = SubjectHistorySettings(
                settings.patientHistoryDeleteSeconds,
                settings.patientHistoryDeleteResetMidnight
            )
        }
    }
    realm.close()
    return subjectHistorySettings
}

/**
 * @return true if the intercom setting of the user is enabled, true by default.
 */
fun isIntercomEnabled(): Boolean {
    // Enabled by default.
    var enabled = true
    // Load from the Realm database.
    val realm = Realm.getDefaultInstance()
    // A missing user or missing settings both leave the default of true.
    val user = loadValidUser(realm)
    val settings = user?.userSettings
    if (settings != null) {
        enabled = settings.intercomEnabled
    }
    realm.close()
    return enabled
}


/**
 * @return true if device assurance is enabled in the user's settings, false by default.
 */
fun isDeviceAssureEnabled(): Boolean {
    // Report the feature as disabled, by default.
    var enabled: Boolean = false
    // Open database.
    val realm = Realm.getDefaultInstance()
    loadValidUser(realm)?.let { user ->
        // Delegate to the user settings object to report if it is enabled; or not.
        user.userSettings?.let { userSettings ->
            enabled = userSettings.deviceAssureEnabled
        }
    }
    realm.close()
    return enabled
}

/**
 * Gets an Opus Complexity object.
 * @return an [OpusComplexity] which a data holder for Opus Complexity
 */
fun getOpusComplexity(): OpusComplexity {
    // Initialize to the default complexity.
    var parsedOpusComplexity: OpusComplexity = parseOpusComplexity("{\"low_end\":2,\"high_end\":5}")
    // Open the default database.
    val realm = Realm.getDefaultInstance()
    // The default holds if there is no user or no settings; JSON that does not parse gives the
    // default complexity.
    loadValidUser(realm)?.let { user ->
        user.userSettings?.let { userSettings ->
            // Parse the JSON string from the user settings.
            parsedOpusComplexity = parseOpusComplexity(userSettings.opusComplexity)
        }
    }
    // Close only after every value has been read out of the realm.
    realm.close()
    return parsedOpusComplexity
}

/**
 * Returns the preset list of patients from the user's settings, or an empty list.
 */
fun getPatientList(): List<String> {
    // Start from an empty list.
    var patientList: List<String> = emptyList()
    val realm = Realm.getDefaultInstance()
    // Without a user, settings or stored list, the caller gets emptyList().
    loadValidUser(realm)?.let { user ->
        // Recover the user setting for the preset list of patients.
        user.userSettings?.patientListUser?.let { patientListUserIn ->
            // Use the user's list when it is set.
            patientList = patientListUserIn
        }
    }
    realm.close()
    // Return to the caller.
    return patientList
}

/**
 * @return an indication whether either setting is such that the devices should
 * provide a means of deleting subject history.
 */
fun hasSubjectHistoryDeletion(): Boolean {
    // Deletion applies after a delay in seconds or at midnight.
    val settings = getSubjectHistorySettings()
    // Either rule is enough: seconds=0 with midnight=false gives false; seconds=3600 or
    // midnight=true gives true.
    return settings.seconds > 0 || settings.midnight
}

/**
 * Fixed answers that never read the database.
 */
fun isDefaultEnabled() = true
fun isPlatformSupported() = true
fun isNotSupportedOnDevice() = false
fun isExperimentalEnabled() = false
fun isSupportedOnDevice() = true
fun isLegacyMode() = false

/** The user settings hold no fingerprint toggle: saved credentials alone decide. */
fun isFingerprintEnabled() = true

/** The user settings hold no branding flag: the brand logo is shown. */
fun isBrandingHidden() = false

/** The user settings hold no compact-mode flag: subject rows show the admit date. */
fun isCompactMode() = true

/**
 * @return true if the valid user's settings enable the QR code reader, false by default.
 */
fun isCameraEnabled(): Boolean {
    var enabled = false
    val realm = Realm.getDefaultInstance()
    loadValidUser(realm)?.userSettings?.let { enabled = it.qrCodeEnabled }
    realm.close()
    return enabled
}

/**
 *  User settings
 */

fun isTaskAttachmentsEnabled(): Boolean {
    // Off unless the valid user's settings enable it.
    var attachmentsEnabled = false
    val realm = Realm.getDefaultInstance()
    loadValidUser(realm)?.let { user ->
        user.userSettings?.let { userSettings ->
            attachmentsEnabled = userSettings.taskAttachmentsEnabled
        }
    }
    realm.close()
    return attachmentsEnabled
}

fun isTaskHistoryEnabled(): Boolean {
    // Off unless the valid user's settings enable it.
    var taskHistoryEnabled = false
    val realm = Realm.getDefaultInstance()
    loadValidUser(realm)?.let { user ->
        user.userSettings?.let { userSettings ->
            taskHistoryEnabled = userSettings.taskHistoryEnabled
        }
    }
    realm.close()
    return taskHistoryEnabled
}

fun alwaysOn(): Boolean {
    return true
}

fun alwaysOff(): Boolean {
    return false
}

/**
 * Inclusive threshold: a width of exactly 1080 counts as wide.
 */
fun isWideScreen(screenWidth: Int): Boolean {
    return screenWidth >= 1080
}
}
