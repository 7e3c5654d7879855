/*
 * Bottom-sheet dialog that takes an email address, checks it, and asks the injected presenter to
 * send a password recovery; the presenter answers through showRecoverySent or showError. Listeners
 * are wired and saved text is restored only on the card's first global layout. While a request
 * runs, a circular reveal of the progress overlay covers the form, and showError reverses it.
 * Every exit path goes through showSentMessage, which animates the inner card and then posts the
 * result under TAG with setNavigationResult.
 */
package com.garmevex.dictate.ui.dialog

import android.animation.Animator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.ui.helpers.animateView
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.auth.RecoveryPasswordPresenter
import com.garmevex.speech.write.R
import app.ui.binding.DialogRecoveryPasswordBinding
import app.ui.injection.RecoveryPasswordComponent
import app.ui.edittext.setEnterClickTarget
import javax.inject.Inject
import app.ui.keyboard.KeyboardHelper
import kotlin.math.hypot
import modules.RecoveryPasswordModule
import base.ComponentProvider
import app.util.AnalyticsHelper
import app.util.toLocalizedMessage

class RecoveryPasswordDialog : BaseBottomDialog<DialogRecoveryPasswordBinding>(),
    RecoveryPasswordPresenter.RecoveryPasswordView {

    companion object {
        val TAG: String = RecoveryPasswordDialog::class.java.name
    }

    @Inject
    lateinit var recoveryPasswordPresenter: RecoveryPasswordPresenter
    /**
     * Built lazily on first access, which happens in onCreate; it needs
     * ComponentProvider.from(this) to supply the app component.
     */
    private val recoverPasswordComponent by lazy {
        RecoveryPasswordComponent.builder()
            .appModule(ComponentProvider.from(this).appComponent())
            .recoveryModule(RecoveryPasswordModule())
            .build()
    }

    override fun isTranslucent(): Boolean = true

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogRecoveryPasswordBinding =
        { inflater: LayoutInflater, parent: ViewGroup?, _: Boolean ->
            DialogRecoveryPasswordBinding.inflate(inflater, parent, false)
        }

    private fun setupViews() {
        // Appends a 255-character limit to any existing filters rather than replacing them.
        binding?.textInputEditText?.filters =
            binding?.textInputEditText?.filters?.plus(InputFilter.LengthFilter(255))
        binding?.textInputEditText?.setEnterClickTarget(
            binding?.recoveryPassword
        )
        // The container and the cancel button both disable themselves before exiting, so a second
        // tap cannot start the exit animation again; both pass no message.
        binding?.container?.setOnClickListener { onSendClick(it) }
        binding?.cancelButton?.setOnClickListener { onResendClick(it) }
        binding?.recoveryPassword?.setOnClickListener { validateAndSubmit(it) }
    }

    ///Handlers
    private fun onSendClick(view: View) {
        view.isEnabled = false
        showSentMessage()
    }

    private fun onResendClick(view: View) {
        view.isEnabled = false
        showSentMessage()
    }

    private fun validateAndSubmit(view: View) {
        val emailLayout = binding?.emailTextInputLayout
        val msg = String.format(
            resources.getString(R.string.empty_field),
            resources.getString(R.string.email)
        )
        val result = emailLayout?.editText?.text?.toString()
        if (result.isNullOrEmpty()) {
            emailLayout?.isErrorEnabled = true
            emailLayout?.error = msg
        } else {
            emailLayout?.error = null
            emailLayout?.isErrorEnabled = false
            val msgFormat = String.format(
                resources.getString(R.string.invalid_email)
            )
            val email: String? = emailLayout?.editText?.text?.toString()
            // A null email counts as a mismatch because the let yields null, which is not true.
            if (email?.let { Patterns.EMAIL_ADDRESS.matcher(it).matches() } != true) {
                emailLayout?.isErrorEnabled = true
                emailLayout?.error = msgFormat
            } else {
                emailLayout?.error = null
                emailLayout?.isErrorEnabled = false

                // Hide keyboard
                KeyboardHelper.hideKeyboard(this)

                if (emailLayout?.isErrorEnabled == true) {
                    emailLayout.isErrorEnabled = false
                    try {
                        Handler().postDelayed({
                            if (isAdded) {
                                submitRecovery()
                            }
                        }, 300)
                    } catch (ex: Exception) {
                        LoggerDelegate.emitter?.invoke(ex)
                    }
                } else {
                    submitRecovery()
                }
            }
        }
    }

    private fun submitRecovery() {
        // Returns before starting the reveal when the binding or text is gone, so the overlay is
        // never shown without a request.
        val email = binding?.emailTextInputLayout?.editText?.text?.toString() ?: return
        // The overlay is revealed before the request, so showError can run the reverse animation
        // whenever the presenter fails.
        animateReveal(true)
        recoveryPasswordPresenter.recoveryUser(email)
    }

    private fun showSentMessage(message: String? = null) {

        //hide keyboard
        KeyboardHelper.hideKeyboard(this)

        //fade out the container
        fadeView(binding?.container, false)
        //animate inner card
        val contanerInner: View? = binding?.innerContainer
        // The message is null for manual exits and carries the presenter's text after a successful
        // request.
        contanerInner?.let { inner ->
            inner.alpha = 1f
            inner.animateView(translationY = 0f) {
                // The result is posted only if the dialog is still attached when the translation
                // ends.
                if (isAdded) {
                    setNavigationResult(
                        TAG,
                        message
                    )
                }
            }
        }
    }

    /**
     * Reads the same "Email" key written in onSaveInstanceState; nothing happens on a first
     * launch, when the bundle is null.
     */
    private fun restoreEmail(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            val email = it.getString("Email")
            email?.let { email ->
                val emailLayout = binding?.emailTextInputLayout
                emailLayout?.editText?.setText(email)
            }
        }
    }

    /////animateviews
    private fun animateReveal(reveal: Boolean) {/// Reveal animation
        // The centre of the container is the circle's origin, and the end radius is the distance
        // to a corner. For 400x300 that is centre (200, 150) and radius hypot(200, 150) = 250, so
        // the circle covers the whole view.
        val x = (binding?.container?.width ?: 0) / 2.0
        val y = (binding?.container?.height ?: 0) / 2.0
        val startRadius = 0f
        val endRadius = hypot(x, y).toFloat()
        val anim: Animator = ViewAnimationUtils.createCircularReveal(
            binding?.progressView,
            x.toInt(),
            y.toInt(),
            if (reveal) startRadius else endRadius,
            if (reveal) endRadius else startRadius
        )
        // Both views become visible before either direction starts, so the collapsing animation
        // has something to shrink. They are hidden only in onAnimationEnd after a collapse.
        binding?.progressView?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.VISIBLE
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // Guards against the dialog being detached during the 500 ms animation.
                if (isAdded) {
                    if (!reveal) {
                        binding?.progressView?.visibility = View.GONE
                        binding?.progressBar?.visibility = View.GONE
                    }
                }
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        anim.duration = 500
        anim.start()
    }

    /////Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before attachView, since the lateinit presenter would throw if read
        // uninitialised.
        recoverPasswordComponent.inject(this)
        super.onCreate(savedInstanceState)
        recoveryPasswordPresenter.attachView(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val email = binding?.emailTextInputLayout?.editText?.text?.toString()
        // Saved only while the binding exists; restoreEmail reads this key.
        if (email != null) {
            outState.putString("Email", email)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        KeyboardHelper.adjustKeyboardMode(this, binding?.textInputEditText)
        KeyboardHelper.requestInputFocus(this, binding?.textInputEditText)
        AnalyticsHelper.logScreenView(activity, "Recovery Password Dialog screen")

        val cardView: View? = binding?.cardView
        // If the card is missing or the fragment is detached, the listener is never added and
        // setupViews never runs, so the buttons stay unwired.
        if ((cardView != null) && (isAdded)) {
            val vto: ViewTreeObserver = cardView.viewTreeObserver
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressLint("ObsoleteSdkInt")
                override fun onGlobalLayout() {
                    if (isAdded) {
                        // Both branches unregister the listener so the body runs on the first
                        // layout pass only. The method name differs before Jelly Bean.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            cardView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                        } else {
                            cardView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                        fadeView(binding?.cardView, true)
                        // The email is restored before setupViews adds the length filter and the
                        // click handlers.
                        val finalSavedInstanceState =
                            savedInstanceState
                        restoreEmail(finalSavedInstanceState)
                        setupViews()
                    }
                }
            })
        }
    }

    //// RecoveryPasswordView
    override fun showRecoverySent(message: String?) {
        showSentMessage(message)
    }

    override fun showError(errorMessage: ErrorMessage) {
        animateReveal(false)

        // Show an error searching for the user
        val emailLayout = binding?.emailTextInputLayout
        // The error is applied on the email layout's next layout pass, and the listener removes
        // itself at the end so it fires once.
        emailLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!isAdded) {
                    return
                }
                binding?.emailTextInputLayout?.error =
                    errorMessage.toLocalizedMessage(requireContext())

                KeyboardHelper.refocusInput(this@RecoveryPasswordDialog, binding?.textInputEditText)
                try {
                    // After 5000 ms the error is hidden by disabling it. The binding is read
                    // null-safely in case the view is gone by then.
                    Handler().postDelayed({
                        binding?.emailTextInputLayout?.isErrorEnabled = false
                    }, 5000)
                } catch (ex: Exception) {
                    LoggerDelegate.emitter?.invoke(ex)
                }
                emailLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Tells the presenter whether the view can still be updated; it is true only while the
     * fragment is attached.
     */
    override fun ready(): Boolean {
        return isAdded
    }

    /**
     * Runs the same exit sequence as the cancel button, posting no message.
     */
    override fun hideCard(delay: Long) {
        showSentMessage()
    }
}
