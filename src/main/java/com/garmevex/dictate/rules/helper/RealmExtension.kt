package com.garmevex.dictate.rules.helper

import io.realm.Realm

/**
 * Calls close only when the Realm is not closed yet; otherwise nothing is done.
 */
fun Realm.closeIfNeeded() {
    if (!isClosed) {
        close()
    }
}
