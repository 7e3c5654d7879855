/*
 * Removes the image tagged TimelineViewSnapshot from the timeline container. It does nothing if
 * the fragment is detached, has no view, or the snapshot is already gone.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.widget.ImageView
import app.ui.binding.FragmentRecorderBinding

class SnapshotRemovalTask(
    private val fragment: RecorderFragment
) : Runnable {
    override fun run() {
        if (!this.fragment.isAdded()) return
        val root = this.fragment.view ?: return
        val snapshot = root.findViewWithTag<ImageView>("TimelineViewSnapshot")
        if (snapshot != null) {
            (this.fragment.getBinding() as FragmentRecorderBinding?)?.timelineViewContainer?.removeView(snapshot)
        }
    }
}
