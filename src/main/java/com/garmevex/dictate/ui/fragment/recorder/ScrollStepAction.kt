/*
 * Moves the recorder timeline one step per call, backward or forward depending on which button is
 * the held view. The counter and the stopped flag are shared refs, so every repeat sees the same
 * values.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.view.View
import app.ui.binding.FragmentRecorderBinding
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class ScrollStepAction(
    private val counter: Ref.IntRef,
    private val fragment: RecorderFragment,
    private val stopped: Ref.BooleanRef,
    private val threshold: Int,
    private val step: Int,
    private val multiplier: Int,
    private val view: View
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        val effectiveStep: Int
        // The call is counted before the checks, so skipped calls still count. For example, with
        // threshold 3, step 2 and multiplier 5, the fourth call moves the timeline by 10.
        this.counter.element++
        if (!this.fragment.isAdded() || this.stopped.element) {
            return
        }
        // After enough repeats the step grows by the multiplier
        effectiveStep = if (this.counter.element > this.threshold) this.step * this.multiplier else this.step
        val binding = this.fragment.getBinding() as FragmentRecorderBinding?
        when (this.view) {
            (binding?.backwardButton) -> binding?.timelineView?.startRecording(-effectiveStep)
            (binding?.forwardButton) -> binding?.timelineView?.startRecording(effectiveStep)
        }
    }
}
