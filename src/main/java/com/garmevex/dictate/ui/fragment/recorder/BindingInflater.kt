/*
 * Inflates the recorder fragment's view binding from a layout inflater and an optional container,
 * as a three-argument function value.
 */
package com.garmevex.dictate.ui.fragment.recorder

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.FragmentRecorderBinding
import kotlin.jvm.internal.Lambda

internal object BindingInflater : Lambda<FragmentRecorderBinding>(3),
    (LayoutInflater, ViewGroup?, Boolean) -> FragmentRecorderBinding {
    override fun invoke(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ): FragmentRecorderBinding {
        // The attachToParent argument is not used here; false is always passed, so the inflated
        // root is not attached to the container.
        return FragmentRecorderBinding.inflate(inflater, container, false)
    }
}
