/*
 * Keeps a single stored Credential in Realm. The write runs in the caller's transaction, while
 * loading and the refresh check open and close their own default Realm. The refresh check also
 * purges credentials that are expired or lack an expiration.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Credential
import io.realm.Realm
import java.util.Calendar
import java.util.TimeZone
import org.threeten.bp.Instant

/**
 * Keeps at most one stored credential: with none it is inserted, with exactly one that one is
 * updated in place, and with several all are deleted before the new one is inserted.
 */
fun addOrUpdateCredential(realm: Realm, credential: Credential) {
    if(!realm.isInTransaction) throw IllegalStateException("Realm is not in transaction")
    val credentials = realm.where(Credential::class.java)
            .findAll()
    if (credentials.isEmpty()) {
        realm.insertOrUpdate(credential)
    } else if (credentials.size == 1) {
        credentials.firstOrNull()?.update(credential)
    } else {
        credentials.deleteAllFromRealm()
        realm.insertOrUpdate(credential)
    }
}

fun loadCredential(): Credential? {
    val realm = Realm.getDefaultInstance()
    var credential: Credential? = null
    val realmCredential = realm.where(Credential::class.java).findFirst()
    if (realmCredential == null) {
        realm.close()
        return null
    } else {
        // The copy is detached, so it stays readable after the Realm is closed below.
        credential = realm.copyFromRealm(realmCredential)
    }
    realm.close()
    return credential
}

fun needsRefreshCredential(): Boolean {
    val dateFormatUTC = Calendar.getInstance()
    dateFormatUTC.timeZone = TimeZone.getTimeZone("UTC")
    dateFormatUTC.timeInMillis = Instant.now().toEpochMilli()
    val utcDate = dateFormatUTC.time
    var needsRefresh = true
    val realm = Realm.getDefaultInstance()
    realm.executeTransaction {
        val credentials = realm.where(Credential::class.java)
        val _credential = credentials.findAll()
        if (_credential.isEmpty()) return@executeTransaction
        // needsRefresh stays true unless some credential expires after now; an empty table leaves
        // it true.
        _credential.forEach { credential ->
            credential.expiration?.let { exp ->
                if (utcDate.before(exp)) {
                    //still valid
                    needsRefresh = false
                } else {
                    credential.deleteFromRealm()
                }
            } ?: run {
                credential.deleteFromRealm()
            }
        }

    }
    realm.close()
    return needsRefresh
}
