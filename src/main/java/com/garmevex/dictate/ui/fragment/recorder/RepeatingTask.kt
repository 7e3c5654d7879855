package com.garmevex.dictate.ui.fragment.recorder

import android.os.Handler
import kotlin.jvm.internal.Ref

/**
 * Runs the action before checking the handler, so clearing handlerRef still allows one last run.
 */
class RepeatingTask internal constructor(
    private val action: () -> Unit,
    private val handlerRef: Ref.ObjectRef<Handler?>,
    private val intervalMillis: Long
) : Runnable {
    override fun run() {
        this.action.invoke()
        // Reschedules itself for as long as a handler is set
        val handler = (this.handlerRef.element as? Handler)
        handler?.postDelayed(this, this.intervalMillis)
    }
}
