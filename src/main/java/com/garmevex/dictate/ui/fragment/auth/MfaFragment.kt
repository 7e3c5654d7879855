/*
 * Drives a multi-factor sign-in screen: the user types a code into a pin view, and once every slot
 * is filled the code goes to the presenter for checking, while a link asks the presenter to email
 * a new code. Results leave the screen as an MfaAction effect sent under TAG: Completed with the
 * auth container on success, Failed on cancel or after too many attempts. Errors become a warning
 * dialog, except an invalid code, which flashes the pin view red, shakes it, clears it and
 * refocuses it. onCreate must inject before it copies the arguments into the presenter.
 */
package com.garmevex.dictate.ui.fragment.auth

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import base.BaseBindingFragment
import base.componentProvider
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.auth.MfaPresenter
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.speech.write.R
import app.ui.binding.MfaFragmentBinding
import app.ui.injection.MfaComponent
import app.ui.injection.MfaFragmentInjector
import app.ui.keyboard.focusAndShowKeyboard
import app.ui.keyboard.hideKeyboardFromFragment
import app.ui.keyboard.hideKeyboardOnFragmentFocusChange
import modules.MfaModule
import app.navigation.removeResult
import java.io.Serializable
import javax.inject.Inject
import kotlin.math.exp
import kotlin.math.sin
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

class MfaFragment : BaseBindingFragment<MfaFragmentBinding>() {

    /**
     * Built lazily on first use, which is the inject call in onCreate.
     */
    private val mfaComponent: MfaFragmentInjector by lazy {
        MfaComponent.builder()
            .appModule(componentProvider(this).appComponent())
            .mfaModule(MfaModule())
            .build()
    }

    @Inject
    lateinit var presenter: MfaPresenter

    // the attach flag is ignored, the binding is never attached to the container here
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> MfaFragmentBinding =
        { inflater, container, _ -> MfaFragmentBinding.inflate(inflater, container, false) }

    /**
     * Counts full-length codes sent for checking; it is never reset while the fragment lives.
     */
    private var verificationAttempts = 0
    /**
     * Counts resend requests; it is never reset while the fragment lives.
     */
    private var resendAttempts = 0

    companion object {

        /**
         * Key under which every MfaAction effect from this screen is sent.
         */
        val TAG: String = MfaFragment::class.java.name

        enum class MfaError {
            TOO_MANY_ATTEMPTS,
            CANCEL
        }

        /**
         * Sent as the screen's effect: Completed carries the container from a successful verify,
         * Failed carries the reason the flow stopped.
         */
        sealed class MfaAction : Serializable {
            class Completed(val code: AuthContainer) : MfaAction()
            class Failed(val error: MfaError) : MfaAction()
        }
    }

    private fun setupClickListeners() {
        hideKeyboardOnFragmentFocusChange(binding?.firstPinView)

        binding?.textViewRequestCode?.setOnClickListener { onResendClicked(it) }
        binding?.buttonCancel?.setOnClickListener { onCancelClicked(it) }
    }

    private fun onResendClicked(view: View) {

        // The limit is checked before counting, so five resends go through and the sixth tap ends
        // the flow with TOO_MANY_ATTEMPTS.
        if (resendAttempts >= 5) {
            sendEffect(TAG, MfaAction.Failed(MfaError.TOO_MANY_ATTEMPTS))
            navigator().isReadOnly()
            return
        }
        resendAttempts += 1

        presenter.requestCodeEmail { result->
            result.exceptionOrNull()?.let {
                // The callback can arrive after the fragment is detached, when no dialog may be
                // shown.
                if (isAdded) {
                    showErrorDialog(R.string.multi_factor_authentication_error, it as? ErrorMessage)
                }
            }
        }
    }

    private fun onCancelClicked(view: View) {
        sendEffect(TAG, MfaAction.Failed(MfaError.CANCEL))
        navigator().isReadOnly()
    }

    private fun setupPinWatcher() {
        binding?.firstPinView?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Verification fires only when the typed length equals the slot count, e.g. on the
                // sixth digit of a six-slot view; clearing the field later gives length 0 and does
                // not fire.
                if (binding?.firstPinView?.length() == binding?.firstPinView?.itemCount) {
                    // As with resends, five codes are checked and the sixth full entry ends the
                    // flow instead of calling verify.
                    if (verificationAttempts >= 5) {
                        sendEffect(TAG, MfaAction.Failed(MfaError.TOO_MANY_ATTEMPTS))
                        navigator().isReadOnly()
                        return
                    } else {
                        verificationAttempts += 1
                    }

                    presenter.verify(binding?.firstPinView?.text.toString()) { resultAuthContainer ->
                        if (!isAdded) {
                            return@verify
                        }

                        // presenter code check is successful
                        resultAuthContainer.onSuccess { authContainer ->
                            sendEffect(TAG, MfaAction.Completed(authContainer))
                            navigator().isReadOnly()
                        }

                        // Only failures reach this; a successful result has already sent Completed
                        // above.
                        resultAuthContainer.exceptionOrNull()?.let {
                            showErrorDialog(R.string.multi_factor_authentication_error, it as? ErrorMessage)
                        }
                    }
                }
            }
        })
    }

    /**
     * Picks the dialog text from the error. A null error, e.g. an exception that is not an
     * ErrorMessage, falls back to the unknown-error format with a fixed number. An invalid-code
     * 400 and the "verify-sms" message return without any dialog.
     */
    private fun showErrorDialog(@StringRes title: Int, errorMessage: ErrorMessage?) {
        var finalTitleId = title
        val message: String =
            errorMessage?.let {
                val errorCode = errorMessage.code
                val baseMessage: Int =
                    when (errorCode) {
                        IO_EXCEPTION -> R.string.unknown_error
                        NO_INTERNET_CONNECTION -> R.string.internet_error
                        TIMEOUT -> R.string.connection_timeout
                        else -> errorMessage.code
                    }

                // Codes in this range get a local string; only IO_EXCEPTION passes its code as a
                // format argument, any other code keeps the server's message.
                if (errorCode in IO_EXCEPTION..TIMEOUT) {
                    if (errorCode == IO_EXCEPTION) {
                        resources.getString(baseMessage, errorCode)
                    } else {
                        resources.getString(baseMessage)
                    }
                } else {
                    errorMessage.message
                }.let {
                    // A wrong code gets the flash-and-shake feedback and a cleared field instead
                    // of a dialog; return leaves the whole method, so nothing else is shown.
                    if (errorCode == 400 && it == "Invalid verification code") {
                        flashErrorAndDisable {
                            if (isAdded) {
                                binding?.firstPinView?.setText("")
                                focusAndShowKeyboard(binding?.firstPinView)
                            }
                        }
                        return
                    }

                    // "verify-email" swaps the dialog title as well as the text; a blank message
                    // is replaced by the unknown-error text with the code filled in.
                    if (it == "verify-sms") {
                        return
                    } else if (it == "verify-email") {
                        finalTitleId = R.string.mfa_code_requested_dialog_title
                        resources.getString(R.string.try_another_way_message)
                    } else if (it.isBlank()) {
                        String.format(resources.getString(R.string.unknown_error), errorCode)
                    } else {
                        it
                    }
                }
            } ?: String.format(
                resources.getString(R.string.unknown_error),
                -1773,
                )

        // Clears any WarningDialog result left from an earlier dialog before the new one is shown.
        removeResult<Any>(WarningDialog.TAG)

        navigator().showDialog(
            getString(finalTitleId),
            message,
            lifecycleOwner = viewLifecycleOwner,
        ) { action -> onWarningDismissed(action) }
    }

    private fun onWarningDismissed(action: WarningDialog.Companion.Action) {
    }

    /**
     * Flash the input field red and turn off interactions while this occurs.
     * Invokes and Unit method when complete
     */
    private fun flashErrorAndDisable(onComplete: () -> Unit) {
        // Input is switched off for the whole animation, so no new digits can trigger verify while
        // the field is red.
        binding?.firstPinView?.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isEnabled = false
        }

        // Falls back to 0 when the binding is gone, so the color animation still has a start
        // value.
        val initialColor = binding?.firstPinView?.currentLineColor ?: 0
        val redAnimation = ValueAnimator.ofObject(ArgbEvaluator(), initialColor, Color.RED)
        redAnimation.duration = 250L

        redAnimation.addListener(object : Animator.AnimatorListener {
            // The shake (300 ms) and the return to the first color (starting 500 ms later, lasting
            // 250 ms) are both started once red is reached. The field is usable again about 1000
            // ms after the flash began.
            override fun onAnimationEnd(animation: Animator) {
                // red flash animation, now do shake animation
                shakeInputAnimation()

                // shake and then animate back to "normal" color

                val normalAnimation = ValueAnimator.ofObject(ArgbEvaluator(), Color.RED, initialColor)

                normalAnimation.startDelay = 500L
                normalAnimation.duration = 250L
                normalAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        //turn interactions back on
                        binding?.firstPinView?.apply {
                            isFocusable = true
                            isFocusableInTouchMode = true
                            isEnabled = true
                        }

                        // Runs only after input is re-enabled, so the caller can clear and refocus
                        // the field.
                        onComplete.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })

                normalAnimation.addUpdateListener { updateLineColor(it) }
                normalAnimation.start()
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        redAnimation.addUpdateListener { updateLineColor(it) }
        redAnimation.start()
    }

    /**
     * Each animation frame yields an ARGB Int from ArgbEvaluator, applied as the pin view's line
     * color.
     */
    private fun updateLineColor(animator: ValueAnimator) {
        binding?.firstPinView?.setLineColor(animator.animatedValue as Int)
    }

    private fun shakeInputAnimation() {
        val interpolator: TimeInterpolator = TimeInterpolator { input ->
            shakeCurve(3F, 2F, input)
        }

        // The interpolator scales the -80 px offset by the shake curve, so the view swings both
        // ways and ends close to where it started instead of staying 80 px left.
        binding?.firstPinView?.animate()
            ?.xBy(-80F)
            ?.setInterpolator(interpolator)
            ?.setDuration(300)
            ?.start()
    }

    /**
     * A damped sine: 0 at input 0, and at input 1 sin(6π)·e^-2 is about 0. At input 1/12 it is
     * sin(π/2)·e^(-1/6) ≈ 0.846, an offset of about -67.7 px.
     */
    private fun shakeCurve(frequency: Float, decayExponent: Float, input: Float): Float {
        return (sin(frequency * input * 2 * Math.PI) * exp((-input * decayExponent).toDouble())).toFloat()
    }

    /**
     * Focus is posted 200 ms later instead of being requested at once while the view is being
     * created.
     */
    private fun focusInputDelayed() {
        binding?.firstPinView?.postDelayed({
            focusInput()
        }, 200L)
    }

    /**
     * The delayed post can run after the fragment is detached; this guard stops focusing then.
     */
    private fun focusInput() {
        if (!isAdded) {
            return
        }

        focusAndShowKeyboard(binding?.firstPinView)
    }

    /**
     * Injection comes first because the lines below write into the injected presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mfaComponent.inject(this)

        super.onCreate(savedInstanceState)

        // Missing arguments become empty strings, not null.
        presenter.email = arguments?.getString("email") ?: ""
        presenter.password = arguments?.getString("password") ?: ""
        presenter.pushToken = arguments?.getString("pushToken") ?: ""
    }

    override fun onDestroyView() {
        hideKeyboardFromFragment

        super.onDestroyView()
    }

    /**
     * Listeners need the binding, so they are attached only once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPinWatcher()
        setupClickListeners()
        focusInputDelayed()
    }
}
