package com.garmevex.dictate.rules.helper

import io.realm.y_2

/**
 * Calls close only when D() returns false; otherwise nothing is done.
 */
fun y_2.closeIfNeeded() {
    if (!D()) {
        close()
    }
}
