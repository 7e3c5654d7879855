/*
 * Deletes every stored AudioMeta record with id 0 once their count exceeds maxCount, acting only
 * inside an open write transaction.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.AudioMeta
import io.realm.Realm

fun clearAudioMetaIfNeeded(realm: Realm, maxCount: Long) {
    if(!realm.isInTransaction) return
    val results = realm.where(AudioMeta::class.java).equalTo("id", 0).findAll()
    if (results.size > maxCount) {
        results.deleteAllFromRealm()
    }
}
