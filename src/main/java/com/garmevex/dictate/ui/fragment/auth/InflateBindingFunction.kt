/*
 * Inflates an AuthFragmentBinding from the given inflater and parent, always passing false for
 * attaching, so the attachToRoot argument does not change the result.
 */
package com.garmevex.dictate.ui.fragment.auth

import android.view.LayoutInflater
import android.view.ViewGroup

import app.ui.binding.AuthFragmentBinding

object InflateBindingFunction : (LayoutInflater, ViewGroup?, Boolean) -> AuthFragmentBinding {

    override fun invoke(
        inflater: LayoutInflater, viewGroup: ViewGroup?, attachToRoot: Boolean)
    : AuthFragmentBinding {
        return AuthFragmentBinding.inflate(inflater, viewGroup, false)
    }
}
