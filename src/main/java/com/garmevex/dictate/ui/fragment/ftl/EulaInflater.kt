/*
 * Adapts EulaFragmentBinding's generated inflate to the three-argument function that
 * EulaFragment's bindingInflater expects, using the parent only for layout parameters.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.EulaFragmentBinding

internal object EulaInflater {
    // The binding is always inflated detached; attachToParent is ignored.
    fun inflate(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        attachToParent: Boolean
    ): EulaFragmentBinding =
        EulaFragmentBinding.inflate(
            layoutInflater, viewGroup,
            false
        )
}
