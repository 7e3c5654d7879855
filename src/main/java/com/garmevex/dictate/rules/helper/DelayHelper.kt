/*
 * Blocks the calling thread for millis, then runs the callback.
 */
package com.garmevex.dictate.rules.helper

fun delay(millis: Long = 5000, function: () -> Unit) {
    Thread.sleep(millis)
    function()
}
