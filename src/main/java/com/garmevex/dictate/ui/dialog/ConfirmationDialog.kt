/*
 * Delete confirmation dialog that relabels the OK button to delete and wires cancel and, when
 * cancelable, the background tap. Each handler disables input, calls onDeleteConfirmed or
 * onCancelled at once, then fades the card out. onHidden follows only after the fade ends.
 * savedStatusBarColor survives recreation through the saved state.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import com.garmevex.speech.write.R
import app.ui.binding.DialogDefaultBinding
import app.ui.helpers.animateFloat

abstract class ConfirmationDialog : BaseBottomDialog<DialogDefaultBinding>() {

    private var savedStatusBarColor = 0

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogDefaultBinding =
        { inflater, container, _ -> DialogDefaultBinding.inflate(inflater, container, false) }

    abstract fun onDeleteConfirmed()

    private fun disableButtons() {
        // Both buttons and the background tap are disabled so a second tap during the fade cannot
        // fire another callback.
        currentBinding()?.cancelButton?.isEnabled = false
        currentBinding()?.okButton?.isEnabled = false
        currentBinding()?.containerFrame?.setOnClickListener(null)
    }

    private fun hideCardAnimated() {
        // A hardware layer keeps the alpha fade cheap; it is turned off again in the end callback.
        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        fadeView(currentBinding()?.containerFrame, open = false)
        currentBinding()?.innerContainer?.let { container ->
            container.alpha = 1f
            container.translationY = 0f
            container.animateFloat(alpha = 0f, duration = 200, interpolator = AccelerateInterpolator()) {
                // The fade can end after the fragment is detached; in that case neither the layer
                // reset nor onHidden runs.
                if (isAdded) {
                    view?.setLayerType(View.LAYER_TYPE_NONE, null)
                    onHidden()
                }
            }
        }
    }

    override fun hideCard(delay: Long) {
        hideCardAnimated()
    }

    /**
     * Input is disabled before the callback so a repeated tap cannot confirm twice.
     */
    private fun onDeleteClicked(view: View) {
        disableButtons()
        onDeleteConfirmed()
        hideCardAnimated()
    }

    private fun onCancelClicked(view: View) {
        disableButtons()
        onCancelled()
        hideCardAnimated()
    }

    /**
     * Reachable only when isCancelable was true at view creation.
     */
    private fun onBackgroundClicked(view: View) {
        disableButtons()
        onCancelled()
        hideCardAnimated()
    }

    abstract fun onHidden()

    abstract fun onCancelled()

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("oldStatusBarColor", savedStatusBarColor)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null)
            // Only on recreation; a new dialog keeps 0.
            savedStatusBarColor = savedInstanceState.getInt("oldStatusBarColor")

        currentBinding()?.okButton?.let {
            it.text = getString(R.string.delete)
            it.setOnClickListener(::onDeleteClicked)
        }

        currentBinding()?.cancelButton?.setOnClickListener(::onCancelClicked)
        if (isCancelable) currentBinding()?.containerFrame?.setOnClickListener(::onBackgroundClicked)
        fadeView(currentBinding()?.containerFrame, open = true)
    }

    companion object
}
