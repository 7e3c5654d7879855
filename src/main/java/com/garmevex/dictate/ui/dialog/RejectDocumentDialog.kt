/*
 * Shows a translucent bottom dialog with three outcomes and reports which one was chosen.
 * onViewCreated waits for the card's first layout, fades the backdrop and inner container in over
 * 300 ms, and only then attaches click listeners. Each tap stores a value in result and runs the
 * shared 200 ms exit animation. When that animation ends, it either publishes result under
 * dialogName or, when result is null, asks the view model to close the dialog.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.util.AnalyticsHelper
import app.ui.helpers.animateView
import app.ui.binding.RejectDocumentDialogBinding

/**
 * Relies on BaseBottomDialog for the binding, fadeView, setNavigationResult and viewModel used
 * below.
 */
class RejectDocumentDialog : BaseBottomDialog<RejectDocumentDialogBinding>() {
    // Stays null when the dialog is dismissed without a choice
    private var result: Boolean? = null

    private fun setupClickListeners() {
        // The backdrop constraintLayout and the cancel button both count as a plain dismissal, and
        // the null-safe call skips any view the binding does not provide.
        mutableListOf(binding?.constraintLayout, binding?.cancelButton).forEach { view ->
            view?.setOnClickListener {
                onDismissClick(it)
            }
        }
        // The send-back button maps to false and the reject button maps to true, so the caller
        // receives true, false or no result at all.
        binding?.sendBackButton?.setOnClickListener {
            onRejectClick(it)
        }
        binding?.rejectButton?.setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun onDismissClick(v: View) {
        result = null
        animateOutAndFinish()
    }
    
    private fun onRejectClick(v: View) {
        result = false
        animateOutAndFinish()
    }
    
    private fun onConfirmClick(v: View) {
        result = true
        animateOutAndFinish()
    }

    private fun disableButtons() {
        binding?.constraintLayout?.isEnabled = false
        binding?.rejectButton?.isEnabled = false
        binding?.sendBackButton?.isEnabled = false
        binding?.cancelButton?.isEnabled = false
    }

    private fun animateOutAndFinish() {
        // Disabling every tappable view first stops a second tap during the 200 ms fade from
        // changing result or starting another exit.
        disableButtons()

        fadeView(
            view = binding?.constraintLayout,
            open = false
        )

        binding?.innerContainer?.apply {
            // Alpha is reset to 1 so the fade always starts from fully visible, even if the entry
            // fade had not finished.
            alpha = 1f

            animateView(
                alpha = 0f,
                animDuration = 200L,
                interpolator = AccelerateInterpolator(),
                endAction = {
                    if (result != null) {
                        // result is read only when the animation ends, and because the buttons are
                        // already disabled it can no longer change in between.
                        setNavigationResult(dialogName, result)
                    } else {
                        viewModel.closeDialog()
                    }
                }
            )
        }
    }

    /**
     * The duration argument is not used; this runs the same exit as a tap and keeps whatever
     * result is already set, which is null if nothing was tapped.
     */
    override fun hideCard(duration: Long) {
        animateOutAndFinish()
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> RejectDocumentDialogBinding =
        { inflater, container, _ -> RejectDocumentDialogBinding.inflate(inflater, container, false) }

    override fun isTranslucent() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsHelper.logScreenView(activity, "Reject Document Dialog screen")

        // Animate the card in once the first layout pass is done
        binding?.cardView?.let { cardView ->
            if ( isAdded ) {
                // The listener removes itself on its first call, so the entry animation runs only
                // once; the SDK branch uses the older method name on versions where the newer one
                // does not exist.
                cardView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    @SuppressLint("ObsoleteSdkInt")
                    override fun onGlobalLayout() {
                        if (isAdded) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                cardView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                            } else {
                                cardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }

                            fadeView(
                                view = binding?.constraintLayout,
                                open = true
                            )

                            binding?.innerContainer?.apply {
                                alpha = 0f

                                // Click listeners are attached only after the 300 ms fade-in
                                // finishes, so taps during the entry animation do nothing.
                                animateView(
                                    alpha = 1f,
                                    animDuration = 300L,
                                    interpolator = DecelerateInterpolator(),
                                    endAction = { if (isAdded) setupClickListeners() }
                                )
                            }
                        }
                    }
                })
            }
        }
    }

    companion object {
        private val CLASS_NAME = RejectDocumentDialog::class.java.name

        val dialogName: String
            get() = CLASS_NAME

        /**
         * resultKey and dialogName both return the fully qualified class name.
         */
        fun resultKey() = CLASS_NAME
    }
}
