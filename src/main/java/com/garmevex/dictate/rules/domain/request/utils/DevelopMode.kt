/*
 * Holds a process-wide mutable enabled flag in one lazily created instance.
 */
package com.garmevex.dictate.rules.domain.request.utils

class DevelopMode private constructor() {
    var enabled = false

    companion object {
        val instance by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = DevelopMode()
    }
}
