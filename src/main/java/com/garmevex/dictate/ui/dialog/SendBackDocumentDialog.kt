/*
 * Shows a translucent bottom dialog where the user can type a reason and then send the document
 * back, reject it or dismiss the dialog. onCreate reads a previous reason from the arguments.
 * onViewCreated waits for the first layout, limits the text field to 10000 characters, prefills
 * it, fades the card in over 300 ms and only then attaches click listeners. Every exit hides the
 * keyboard, disables input and fades out over 200 ms, then publishes a Result subclass under
 * dialogName.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import app.util.AnalyticsHelper
import app.ui.helpers.animateView
import app.ui.binding.SendBackDialogBinding
import java.io.Serializable
import app.ui.keyboard.KeyboardHelper

class SendBackDocumentDialog : BaseBottomDialog<SendBackDialogBinding>() {
    /**
     * Holds the reason passed in under the "oldReason" argument, and stays empty when no arguments
     * are given.
     */
    private var reason = ""

    private fun setupClickListeners() {
        // A tap on the backdrop frame reports Cancelled, while the cancel button reports Rejected,
        // so the caller sees these two as different outcomes.
        binding?.frame?.setOnClickListener { onCancelClick(it) }
        binding?.cancelButton?.setOnClickListener { onRejectClick(it) }
        binding?.sendBackButton?.setOnClickListener { onConfirmClick(it) }
    }

    private fun onCancelClick(v: View) {
        animateOut {
            setNavigationResult(dialogName, Result.Cancelled)
        }
    }

    private fun onRejectClick(v: View) {
        animateOut {
            setNavigationResult(dialogName, Result.Rejected)
        }
    }

    private fun onConfirmClick(v: View) {
        // The text is captured before the exit starts, and with no binding it falls back to an
        // empty string, which gives Edited("").
        val text = binding?.reasonTextInputEditText?.text ?: ""

        animateOut {
            // Surrounding whitespace is dropped, so "  too late\n" becomes Edited("too late").
            setNavigationResult(dialogName, Result.Edited(text.trim().toString()))
        }
    }

    /**
     * onEnd runs only when the fade-out completes, so the result is published after the card has
     * disappeared.
     */
    private fun animateOut(onEnd: () -> Unit) {
        KeyboardHelper.hideKeyboard(this@SendBackDocumentDialog)

        // Disabling the tappable views stops a second tap from queueing another result during the
        // 200 ms fade.
        binding?.frame?.isEnabled = false
        binding?.cancelButton?.isEnabled = false
        binding?.sendBackButton?.isEnabled = false

        fadeView(
            view = binding?.frame,
            open = false
        )

        binding?.innerContainer?.apply {
            alpha = 1f

            animateView(
                alpha = 0f,
                animDuration = 200L,
                interpolator = AccelerateInterpolator(),
                endAction = onEnd
            )
        }

    }

    /**
     * The duration argument is not used, and an external close always reports Rejected rather than
     * Cancelled.
     */
    override fun hideCard(duration: Long) {
        animateOut {
            setNavigationResult(dialogName, Result.Rejected)
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> SendBackDialogBinding =
        { inflater, container, _ -> SendBackDialogBinding.inflate(inflater, container, false) }

    override fun isTranslucent() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.also {
            // When the key is absent, the default makes reason an empty string.
            reason = it.getString("oldReason", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        KeyboardHelper.attachKeyboard(this, binding?.reasonTextInputEditText)
        KeyboardHelper.detachKeyboard(this, binding?.reasonTextInputEditText)

        AnalyticsHelper.logScreenView(activity, "Send Back Document Dialog screen")

        // Animate the card in once the first layout pass is done
        binding?.cardView?.let { cardView ->
            if ( isAdded ) {
                // The listener removes itself on its first call, so the setup and entry fade run
                // only once.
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
                                view = binding?.frame,
                                open = true
                            )

                            binding?.reasonTextInputEditText?.apply {
                                // The length filter caps typed or pasted input at 10000
                                // characters.
                                filters = arrayOf(
                                    InputFilter.LengthFilter(10000)
                                )
                            }

                            // Prefill with the previous reason if it fits the length limit
                            if ( reason.isNotEmpty() && reason.length <= 10000 ) {
                                // A saved reason longer than the limit is not prefilled at all,
                                // rather than being cut to fit, and the field is left empty.
                                binding?.reasonTextInputEditText?.setText(reason)
                            }

                            binding?.innerContainer?.apply {
                                alpha = 0f

                                // Buttons respond only after this 300 ms fade-in ends.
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
        private val CLASS_NAME = SendBackDocumentDialog::class.java.name

        val dialogName: String
            get() = CLASS_NAME

        fun resultKey() = CLASS_NAME

        /**
         * Result is Serializable, which lets it be stored in an Android Bundle, and Edited is the
         * only variant that carries data.
         */
        sealed class Result : Serializable {
            object Rejected : Result()
            object Cancelled : Result()
            class Edited(val reason: String) : Result()
        }
    }
}
