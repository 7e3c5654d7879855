/*
 * Supplies the binding factory that RegisterSecurityPinFragment hands to its base class; it
 * inflates FragmentRegisterSecurityPinBinding and always passes false for attach, whatever the
 * caller's flag.
 */
package com.garmevex.dictate.ui.fragment.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.FragmentRegisterSecurityPinBinding

object FragmentBindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRegisterSecurityPinBinding {
    override fun invoke(inflater: LayoutInflater, group: ViewGroup?, attach: Boolean): FragmentRegisterSecurityPinBinding =
            FragmentRegisterSecurityPinBinding.inflate(inflater, group, false)
}
