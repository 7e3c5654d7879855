/*
 * Deletes every stored Audio record with id 0 once their count exceeds maxCount, doing nothing
 * outside a write transaction.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Audio
import io.realm.Realm

fun clearAudioIfNeeded(realm: Realm, maxCount: Long) {
    if(!realm.isInTransaction) return
    val results = realm.where(Audio::class.java).equalTo("id", 0).findAll()
    if (results.size > maxCount) {
        results.deleteAllFromRealm()
    }
}
