/*
 * Builds the task editor dialog's view binding; the third argument is ignored and false is always
 * passed for attaching to the parent.
 */
package com.garmevex.dictate.ui.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.DialogTaskEditorBinding

internal object BindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogTaskEditorBinding {

    override fun invoke(
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ) = DialogTaskEditorBinding.inflate(p1, p2, false)

}
