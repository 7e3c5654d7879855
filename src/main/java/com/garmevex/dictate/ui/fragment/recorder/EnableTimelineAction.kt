/*
 * Marks the recorder fragment as loaded. If the fragment is still added, it also makes the
 * timeline visible and schedules SnapshotRemovalTask to run 100 ms later.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.os.Handler
import app.ui.binding.FragmentRecorderBinding
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import kotlin.jvm.internal.Lambda

internal class EnableTimelineAction(
    private val fragment: RecorderFragment
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        this.fragment.setLoadedFlag(true)
        if (this.fragment.isAdded()) {
            val binding = this.fragment.getBinding() as FragmentRecorderBinding?
            binding?.timelineView?.setVisibility(0)
            try {
                Handler().postDelayed(
                    SnapshotRemovalTask(this.fragment),
                    100L
                )
            } catch (exception: Exception) {
                // Creating a Handler throws on a thread without a looper. Such an exception goes
                // to the emitter, or is dropped if no emitter is set.
                LoggerDelegate.emitter?.invoke(exception)
            }
        }
    }
}
