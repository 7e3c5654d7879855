/*
 * Holds the process-wide exception sink; while it is null, logged exceptions are dropped.
 */
package com.garmevex.dictate.rules.domain.helper

object LoggerDelegate {
    var emitter: ((Exception) -> Unit)? = null
}
