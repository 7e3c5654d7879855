/*
 * Manages user records stored in Realm: top-level functions open the default Realm, change data
 * inside a transaction and close it, while helpers work on a Realm the caller passes in. The
 * logged-in user is the first one whose token is non-empty, so blanking every token leaves
 * loadValidUser returning null. updateLoggedUserSettings saves settings for that user and then
 * picks its group and document type. Some functions time their work with a Firebase Performance
 * trace.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings

import io.realm.RealmResults
import io.realm.Realm

fun enableDebugMode(
    userId: Int,
    enabled: Boolean,
) {
    val realm = Realm.getDefaultInstance()
    val trace =
        FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames()).apply { start() }
    realm.executeTransaction {
        // Scans every user for a matching id; if none matches, the transaction commits without
        // changes.
        val user = loadAllUsers(realm).firstOrNull { it.id == userId }
        user?.userSettings?.debug = enabled
    }
    trace.stop()
    realm.close()
}

fun invalidateAllUsers() {
    try {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // The overload below only writes inside an open transaction, so it must run within
            // executeTransaction.
            invalidateAllUsers(realm)
        }
        realm.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun invalidateCurrentUserSecurityPin() {
    try {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            loadValidUser(realm)?.securityPin = null
        }
        realm.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun loadAllUsers(realm: Realm): RealmResults<User> =
    realm.where(User::class.java)
        .findAll()

fun loadUser(
    realm: Realm,
    id: Int,
): User? = if (realm.isClosed) null else realm.where(User::class.java).equalTo("id", id).findFirst()

fun loadUserSettings(
    realm: Realm,
    user: User?,
): UserSettings? =
    user?.let { realm.where(UserSettings::class.java).equalTo("id", it.id)?.findFirst() }

fun loadValidUser(realm: Realm): User? = if (realm.isClosed) null else realm.where(User::class.java).isNotEmpty("token").findFirst()

fun updateLoggedUserSettings(
    userSettings: UserSettings,
    defaultSettings: DefaultSettings,
) {
    val realm = Realm.getDefaultInstance()
    val trace =
        FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames()).apply { start() }
    realm.executeTransaction {
        loadValidUser(realm)?.let { user ->
            userSettings.id = user.id
            user.userSettings = realm.copyToRealmOrUpdate(userSettings)

            val groupId = defaultSettings.defaultGroupId
            val updatedGroups = realm.where(Group::class.java).equalTo("old", false).findAll()
            if (updatedGroups.isNotEmpty()) {
                // For example, defaultGroupId 5 with no non-old group 5 falls back to the user's
                // first non-old group, or null.
                user.group = updatedGroups.find { it.id == groupId } ?: user.groups.find { !it.old }
            } else {
                user.group = user.groups.find { !it.old }
            }

            val documentTypeId = defaultSettings.defaultDocumentTypeId
            val updatedDocumentTypes = realm.where(DocumentType::class.java).equalTo("old", false).findAll()

            if (updatedDocumentTypes.isNotEmpty()) {
                // Relies on user.group being chosen first, since the fallback comes from that
                // group's document types.
                user.documentType =
                    updatedDocumentTypes.find { it.id == documentTypeId } ?: user.group?.documentTypes?.find { !it.old }
            } else {
                user.documentType = user.group?.documentTypes?.find { !it.old }
            }
        }
    }
    trace.stop()
    realm.close()
}

fun invalidateAllUsers(realm: Realm) {
    if (realm.isClosed) return
    // setString needs a write transaction, so outside one this returns without touching tokens.
    if (!realm.isInTransaction) return
    loadAllUsers(realm).setString("token", "")
}
