/*
 * Makes the recorder fragment's root layout invisible, so it still keeps its space, and then runs
 * the completion callback.
 */
package com.garmevex.dictate.ui.fragment.recorder

import app.ui.binding.FragmentRecorderBinding
import kotlin.jvm.internal.Lambda

internal class HideLayoutAction(
    private val fragment: RecorderFragment,
    private val onComplete: () -> Unit
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        val binding = this.fragment.getBinding() as FragmentRecorderBinding?
        binding?.recorderFragmentRoot?.setVisibility(4)
        // Runs even when the binding is null.
        this.onComplete.invoke()
    }
}
