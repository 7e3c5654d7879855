/*
 * Adapts the generated ContactMailFragmentBinding inflation to the three-argument shape that
 * ContactMailFragment's bindingInflater expects, using the parent only for layout parameters.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.ContactMailFragmentBinding

internal object ContactMailInflater {
    // The binding is always inflated detached; attachToParent is ignored.
    fun inflate(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        attachToParent: Boolean
    ): ContactMailFragmentBinding =
        ContactMailFragmentBinding.inflate(
            layoutInflater, viewGroup,
            false
        )
}
