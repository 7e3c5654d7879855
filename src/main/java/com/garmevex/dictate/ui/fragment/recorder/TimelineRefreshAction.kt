/*
 * Passes the stored amplitudes, animation flag, offset, count and edit mode to the recorder
 * timeline view in a single call. It does nothing when the fragment has no binding or no timeline
 * view.
 */
package com.garmevex.dictate.ui.fragment.recorder

import app.gl.EditMode
import app.ui.binding.FragmentRecorderBinding
import kotlin.jvm.internal.Lambda

internal class TimelineRefreshAction(
    private val fragment: RecorderFragment,
    private val amplitudes: List<Float>,
    private val animate: Boolean,
    private val offset: Int,
    private val count: Int,
    private val mode: EditMode
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        val binding = (this.fragment.getBinding() as FragmentRecorderBinding?)
        binding?.timelineView?.setAmplitudes(
            this.amplitudes,
            this.animate,
            this.offset,
            this.count,
            this.mode
        )
    }
}
