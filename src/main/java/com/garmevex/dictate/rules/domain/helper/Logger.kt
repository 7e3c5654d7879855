/*
 * Routes exceptions to LoggerDelegate's emitter; log discards its text.
 */
package com.garmevex.dictate.rules.domain.helper

fun logException(condition: Boolean = true, e: () -> Exception) {
    if (condition) {
        // The safe call skips evaluating e() when no emitter is set.
        LoggerDelegate.emitter?.invoke(e())
    }
}

fun log(text: () -> String) {
}
