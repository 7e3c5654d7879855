/*
 * Ends the task editor's dismiss animation: when it ends or is cancelled, the card's hardware
 * layer is dropped and, if the dialog is still attached, it closes through its view model.
 */
package com.garmevex.dictate.ui.dialog

import android.animation.Animator
import android.view.View

class DismissAnimatorListener(
    private val view: View,
    private val dialog: TaskEditorDialog,
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        view.setLayerType(View.LAYER_TYPE_NONE, null)
        if (dialog.isAdded)
            dialog.viewModel.close()
    }

    override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)

    override fun onAnimationRepeat(animation: Animator) {

    }
}
