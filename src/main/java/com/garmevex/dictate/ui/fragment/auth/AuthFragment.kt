/*
 * Drives the sign-in screen: it validates the email and password form, asks AuthPresenter to
 * authenticate, and reacts to the presenter's view callbacks by animating the form, showing status
 * text and dialogs, or opening the follow-up flows through AuthNavigator. Those flows cover EULA,
 * MFA, password reset, phone verification, signature and contact mail, and each one reports back
 * through a router observer lambda. Fingerprint sign-in keeps encrypted credentials in the
 * "FingerPrintSavedUser" preferences after a successful login and decrypts them with a
 * biometric-unlocked cipher on resume. authAnimState moves between STARTING (form faded toward the
 * logo while a request runs) and NORMAL (form shown). Successful callbacks lead to
 * proceedToNextScreen or a logo fade before HomeActivity opens home.
 */
package com.garmevex.dictate.ui.fragment.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.widget.EditText
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.lifecycle.lifecycleScope
import app.ui.helpers.animateFloat
import base.BaseBindingFragment
import base.app
import app.security.biometric.contract.BiometricAuthenticator
import com.google.android.gms.common.GoogleApiAvailability
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.request.utils.DevelopMode
import com.garmevex.dictate.rules.helper.HomeViewState
import com.garmevex.dictate.rules.presenter.auth.AuthPresenter
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter
import com.garmevex.dictate.rules.presenter.ftl.SignatureExamplePresenter
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter
import com.garmevex.dictate.service.intercom.HmacManager
import com.garmevex.dictate.service.pushNotification.DeleteFirebaseTokenService
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.EulaFragment
import com.garmevex.dictate.ui.fragment.ftl.ResetPasswordFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment
import com.garmevex.speech.write.R
import crypto.FingerprintKeyWrapper
import app.ui.binding.AuthFragmentBinding
import app.ui.binding.LogoBinding
import app.ui.injection.AuthComponent
import app.ui.injection.AuthFragmentInjector
import app.reveal.RevealEvent
import app.util.AnalyticsHelper
import app.util.AppFeature
import app.util.AppInfo
import app.util.getTextValue
import app.util.setCursorPosition
import app.util.UserSettingsQueries
import app.util.toDisplayMessage
import app.util.compressBitmap
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.identity.Registration
import java.io.File
import javax.crypto.Cipher
import javax.inject.Inject
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import modules.AuthModule
import app.navigation.AuthNavigator
import navigation.removeFragmentByTag
import app.navigation2.StartupMode
import utils.blockTouches
import app.ui.keyboard.clearFragmentFocus
import app.ui.keyboard.hideKeyboardFromFragment
import app.ui.keyboard.hideKeyboardWhenFocusChangesOn
import app.ui.edittext.setEnterClickTarget
import app.ui.edittext.textChanges

/**
 * Acts as the view for four presenters at once. Every presenter is attached in onCreate, so
 * callbacks from any of them can arrive while a sub-flow fragment is showing.
 */
class AuthFragment : BaseBindingFragment<AuthFragmentBinding>(), AuthPresenter.AuthView, SignatureExamplePresenter.SignatureView, SignaturePresenter.SignatureView, ContactMailPresenter.ContactMailView {

    companion object {
        private val className: String = AuthFragment::class.java.name

        /**
         * Exposes the private fingerprint animation to code outside the class; the caller supplies
         * the fragment instance.
         */
        fun animateFingerprintFor(fragment: AuthFragment, isSuccess: Boolean) = fragment.animateFingerprintProgress(isSuccess)

        /**
         * Runs the private fingerprint login for a given fragment and passes on its result: true
         * only when a request was actually sent.
         */
        fun tryFingerprintLoginFor(fragment: AuthFragment, cipher: Cipher): Boolean = fragment.tryFingerprintLogin(cipher)
    }

    /**
     * Bound to the same root view as the main binding in onCreateView and set to null in
     * onDestroyView, so every use goes through a safe call.
     */
    private var splashBinding: LogoBinding? = null

    @Inject
    lateinit var authPresenter: AuthPresenter

    @Inject
    lateinit var signatureExamplePresenter: SignatureExamplePresenter

    @Inject
    lateinit var signaturePresenter: SignaturePresenter

    @Inject
    lateinit var contactMailPresenter: ContactMailPresenter

    @Inject
    lateinit var authRouter: AuthNavigator

    /**
     * Read from the restored bundle in onCreateView and written back in onSaveInstanceState, so
     * the flag survives recreation.
     */
    private var revealAnimationDone: Boolean = false
    private var formTranslationY: Float = 0.0f
    /**
     * Reset in onDestroyView so that a newly created form view is doubled once again.
     */
    private var formHeightDoubled: Boolean = false

    /**
     * Built on first access, which happens in onCreate where inject runs before super.onCreate, so
     * the lateinit presenters and router are set before they are used.
     */
    private val authComponent: AuthFragmentInjector by lazy {
        AuthComponent.builder()
            .appComponent(
                app.appComponent
            )
            .authModule(
                AuthModule()
            )
            .build()
    }

    /**
     * Only setAuthAnimState changes this value, and it does so before the animation starts, so a
     * repeated request for the same state can finish at once.
     */
    var authAnimState = StartupMode.STARTING
        private set
    /**
     * Set to false whenever a sub-flow fragment is shown. This stops the first-layout listener
     * from sliding the form in over that flow.
     */
    private var interactive: Boolean = true

    private val fingerprintHelper: BiometricAuthenticator? by lazy {
        BiometricAuthenticator.create(this.activity)
    }
    /**
     * The signal is cancelled in both onPause and onStop. A fresh one is made when sign-in is
     * offered again.
     */
    private var cancellationSignal: CancellationSignal = CancellationSignal()

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> AuthFragmentBinding =
        AuthFragmentBinding::inflate

    /**
     * Rejects null and empty input before it runs the platform email pattern, so both count as
     * invalid.
     */
    private val emailValidator: (String?) -> Boolean = { email ->
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * When newState equals the current state, done runs at once with no animation, which lets
     * callers chain on it unconditionally. Otherwise the state is stored first, so a second call
     * made during the animation for the same state also returns immediately.
     */
    fun setAuthAnimState(newState: StartupMode, done: () -> Unit) {
        if (this.authAnimState == newState) {
            done()
        } else {
            this.authAnimState = newState
            when (newState) {

                StartupMode.STARTING -> {
                    // The logo's current offset is captured once, so every frame scales the same
                    // distance by the animated progress.
                    val initialTranslationY = splashBinding?.logoImage?.translationY ?: 0.0f
                    // Starts from progress 1.0, so the form and logo begin at their full offset
                    // and full opacity. The curve then moves them toward the helper's end value.
                    animateFloat(
                        startValue = 1.0f,
                        duration = 195L,
                        interpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator(),
                        doneCallback = done,

                        updateCallback = { progress: Float ->
                            this.setFormTransition(initialTranslationY, progress)
                        }
                    )
                }

                StartupMode.NORMAL -> {
                    // A missing activity gives a margin of 0.
                    val verticalMargin = activity?.resources?.getDimensionPixelSize(R.dimen.auth_container_vertical_margin) ?: 0
                    // Negating the logo's y and adding the margin moves the logo so it sits one
                    // margin below the top. For example, y 600 with margin 48 gives -552.
                    val finalTranslationY = splashBinding?.logoImage?.let { it.y * -1 + verticalMargin }
                    // Waits 500 ms and then runs progress up to 1.0. setFormTransition therefore
                    // fades the form in while it slides up by the full offset.
                    animateFloat(
                        endValue = 1.0f,
                        startDelay = 500L,
                        duration = 225L,
                        interpolator = androidx.interpolator.view.animation.LinearOutSlowInInterpolator(),
                        doneCallback = done,
                        updateCallback = { progress: Float ->
                            this.setFormTransition(finalTranslationY ?: 0.0f, progress)
                        }
                    )
                }

                else -> {
                }
            }
        }
    }

    /**
     * Ignored once the form is shown. A code of 0 fades out and clears the status line; any other
     * code shows the connecting message.
     */
    override fun notifyRetry(code: Int) {
        if (this.authAnimState == StartupMode.NORMAL) {
            return
        }
        if (code == 0) {
            showStatusMessage(-1)
        } else {
            this.showStatusMessage(R.string.connecting)
        }
    }

    override fun notifyWaitingNetwork() {
        // Existing status text means a message is already visible. The waiting message is then
        // deferred by one second and applied only if the fragment is still added.
        val textLength = this.binding?.statusText?.text?.length ?: 0
        if (textLength > 0) {
            try {
                Handler().postDelayed({
                    if (this.ready()) {
                        showStatusMessage(R.string.waiting_connection)
                    }
                }, 1000L)
            } catch (exception: Exception) {
                LoggerDelegate.emitter?.invoke(exception)
            }

        } else {
            showStatusMessage(R.string.waiting_connection)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // Injection runs before super.onCreate and before the attachView calls below, because
        // those calls read the lateinit fields.
        this.authComponent.inject(this)
        super.onCreate(bundle)
        this.authRouter.setFragment(this)
        this.authPresenter.attachView(this)
        this.signatureExamplePresenter.attachView(this)
        this.signaturePresenter.attachView(this)
        this.contactMailPresenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val rootView = super.onCreateView(inflater, group, bundle)
        this.splashBinding = LogoBinding.bind(rootView)
        // The reveal flag is copied out and its key removed from the incoming bundle.
        // onSaveInstanceState writes the current value again.
        if (bundle != null && bundle.containsKey(RevealEvent.REVEAL_ANIMATION_DONE.key)) {
            this.revealAnimationDone = bundle.getBoolean(RevealEvent.REVEAL_ANIMATION_DONE.key)
            bundle.remove(RevealEvent.REVEAL_ANIMATION_DONE.key)
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.splashBinding = null
        // The next view starts with its original form height, so animateFormIn can double it
        // again.
        this.formHeightDoubled = false
    }

    override fun onPause() {
        // Stops the logo pulse, cancels any fingerprint listening and clears the typed password,
        // so the password is never left in the field when the screen goes to the background.
        this.stopPulseAnimation()
        this.stopFingerprintListening()
        clearFragmentFocus
        val editText = this.binding?.passwordEditText?.text
        editText?.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The dialog navigator resumes first, then analytics logs the view. After that come the
        // Play Services check and an attempt at fingerprint sign-in, which needs a fresh or
        // still-active cancellation signal.
        dialogNavigator().resume()
        AnalyticsHelper.logScreenView(activity, "Auth screen")
        this.checkPlayServices()
        this.tryFingerprintSignIn()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        val text = binding?.emailInputLayout?.editText?.text
        if (text != null) {
            // Only the email is saved. The password is never written to the bundle, and onPause
            // clears it.
            bundle.putString("EmailField", text.toString())
        }
        bundle.putBoolean(RevealEvent.REVEAL_ANIMATION_DONE.key, this.revealAnimationDone)
        super.onSaveInstanceState(bundle)
    }

    override fun onSignatureSkipError(errorMessage: ErrorMessage) {
        // runDelayed resets authentication and brings the form back before the warning is shown.
        // Its done callback does nothing.
        this.runDelayed {
            val context = requireContext()
            showWarningDialog(
                R.string.error_happen,
                errorMessage.toDisplayMessage(context)
            ) {}
        }
    }

    override fun onSignatureSkipped() {
        // Either path out of the signature step, skip or save, ends by asking the presenter to
        // finish that flow.
        this.authPresenter.finishSignatureFlow()
    }

    override fun onSignatureUpdateError(errorMessage: ErrorMessage) {
        this.runDelayed {
            val context = requireContext()
            showWarningDialog(
                R.string.error_happen,
                errorMessage.toDisplayMessage(context)
            ) {}
        }
    }

    override fun onSignatureUpdateSaved() {
        this.authPresenter.finishSignatureFlow()
    }

    override fun onStop() {
        this.stopFingerprintListening()
        super.onStop()
    }

    override fun onUserContactMailSaved() {
        val message = getString(R.string.contactEmail_dialog_confirmation_message)
        // The confirmation dialog has no stop icon. Dismissing it closes the dialog and then moves
        // on to the next screen.
        showWarningDialog(R.string.contactEmail_dialog_confirmation_title, message, false) {
            dialogNavigator().dismiss()
            this.proceedToNextScreen()
        }
    }

    override fun onUserContactMailSkipped() {
        this.proceedToNextScreen()
    }

    override fun onUserContactMailUpdateError(errorMessage: ErrorMessage) {
        this@AuthFragment.runDelayed {
            val context = this@AuthFragment.requireContext()
            showWarningDialog(
                R.string.contactEmail_error,
                errorMessage.toDisplayMessage(context)
            ) {}
        }
    }

    /**
     * With pending steps the presenter is only asked for the next screen, and none of the session
     * setup below runs. Otherwise credentials are stored for fingerprint sign-in unless
     * isAvailableOutlookEnabled is true. Then the crash reporting user, the HMAC key storage and
     * the Intercom identity are set up before the fade to home.
     */
    override fun onUserLoaded(user: User, password: String, intercomHMAC: String, isCuePointEnabled: Boolean, isReadyForPresentationEnabled: Boolean, i: Int, isWindowEnabled: Boolean, isAvailableOutlookEnabled: Boolean, hasPendingSteps: Boolean) {
        if (hasPendingSteps) {
            this.proceedToNextScreen()
        } else {
            if (!isAvailableOutlookEnabled) {
                this.saveFingerprintCredentials(user, password)
            }
            AnalyticsHelper.setCrashlyticsUserId(user.id)
            HmacManager.startKeyStorage(app, intercomHMAC)
            // When Intercom is enabled, the user is registered with an id, an email and the HMAC
            // as the user hash. When it is disabled, the client is logged out so no earlier
            // identity stays.
            if (UserSettingsQueries.isIntercomEnabled()) {
                val registration = Registration.create()
                    .withUserId(user.id.toString())
                    .withEmail(user.email)
                val client = Intercom.client()
                client.setUserHash(intercomHMAC)
                client.registerIdentifiedUser(registration)
            } else {
                Intercom.client().logout()
            }

            this.stopPulseAnimation()
            // The HomeViewState takes the user and the flags from the presenter. Every remaining
            // field is filled with a fixed default.
            this.navigateToHome(user.id, HomeViewState(user, isCuePointEnabled, isReadyForPresentationEnabled, i, isWindowEnabled, false, false, -1, null, false, false, false))
        }
    }

    private fun navigateToHome(userId: Int, homeViewState: HomeViewState) {
        // Returns without navigating if the view is already gone.
        val view = this.view ?: return
        val resources = view.resources
        // Falls back to 400 ms when the resource cannot be read. The fade below then lasts 400 /
        // 1.5 = 266 ms.
        val configLongAnimTime = resources?.getInteger(android.R.integer.config_longAnimTime)?.toLong() ?: 400L

        // Home opens only in the fade's end action, and only when the host activity is a
        // HomeActivity. Any other host is left on this screen.
        splashBinding?.logoImage?.animate()?.setDuration((configLongAnimTime / 1.5).toLong())?.alpha(0.0f)?.let {
            it.withEndAction(
                {
                    val activity = this.activity
                    if (activity is HomeActivity) {
                        activity.openHome(userId, homeViewState)
                    }
                }
            )?.start()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        val layoutObserver: ViewTreeObserver.OnGlobalLayoutListener

        super.onViewCreated(view, bundle)
        // Wires the listeners and input setup, then clears any previous Intercom identity and
        // queues deletion of the push token. Opening this screen always signs those services out
        // before a new login.
        bindClickListeners()
        configEditTexts()
        setVersionText()
        logoutIntercom()
        deleteFirebaseToken()
        restoreEmailField(bundle)

        if (this.isAdded) {
            // The listener removes itself on the first global layout, so the form slide-in runs
            // once per view and only after sizes are known. Without a size, the logo's y used for
            // the offset would not be final.
            layoutObserver = object : ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressLint("ObsoleteSdkInt")
                override fun onGlobalLayout() {
                    if (this@AuthFragment.isAdded) {
                        binding?.rootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                        if (this@AuthFragment.isAdded && this@AuthFragment.interactive) {
                            this@AuthFragment.animateFormIn {}
                        }
                    }
                }
            }
            binding?.rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(layoutObserver)
        }

        // miscImage is hidden when branding is hidden. Otherwise the image stays visible only if
        // the feature id list contains the given value.
        if (!UserSettingsQueries.isBrandingHidden()) {
            val shouldShowAsdon = arrayListOf<String>(AppFeature.ASDON.id, AppFeature.SYBERSCRIBE.id)
            if (!shouldShowAsdon.contains("speechWrite")) {
                return
            }
        }
        binding?.miscImage?.visibility = View.GONE
    }

    /**
     * Callbacks delivered after detachment use this to skip any UI work.
     */
    override fun ready(): Boolean {
        return this.isAdded
    }

    override fun showContactMailFragment() {
        this.interactive = false
        // Any fragment left under the same tag is removed first, before the router observes a new
        // one.
        removeFragmentByTag(ContactMailFragment.TAG)
        authRouter.observeContactMail(this.authPresenter.user, this) { event ->
            if (this.ready()) {
                // Submitting an email asks the presenter to store it. Done moves straight to the
                // next screen, and cancel goes through the presenter's skip, which reports back
                // through onUserContactMailSkipped.
                when (event) {

                    is ContactMailFragment.Companion.ContactMailAction.EmailSubmitAction -> {
                        this.contactMailPresenter.updateContactMail(event.email)
                    }
                    is ContactMailFragment.Companion.ContactMailAction.DoneAction -> {
                        this.proceedToNextScreen()
                    }
                    is ContactMailFragment.Companion.ContactMailAction.CancelAction -> {
                        this.contactMailPresenter.skip()
                    }
                }
            }
        }
    }

    override fun showError(errorMessage: ErrorMessage, forcePat: Boolean) {
        // The form slides back in, and focus moves off the login button to the form container
        // after the animation finishes.
        this@AuthFragment.animateFormIn {
            binding?.loginButton?.invalidate()
            binding?.loginButton?.clearFocus()
            binding?.formContainer?.requestFocus()
        }

        // A 401 with forcePat wipes the saved fingerprint credentials. The next resume then finds
        // no saved user and offers no fingerprint prompt until a password login stores new ones.
        if (forcePat && errorMessage.code == 401) {
            this.clearFingerprintCredentials()
        }

        binding?.passwordEditText?.setText("")
        this.stopPulseAnimation()
        this.clearStatusMessage()

        val string = getString(R.string.error_happen)
        val context = this.requireContext()
        // showDelayedErrorDialog waits 500 ms, so the error dialog opens after the form has begun
        // to return.
        this.showDelayedErrorDialog(string, errorMessage.toDisplayMessage(context))
    }

    override fun showEulaFragment() {
        this.interactive = false
        // The password is cleared as the EULA flow opens. Declining goes through runDelayed and
        // ends with the login cancelled dialog.
        binding?.passwordEditText?.setText(null as CharSequence?)

        removeFragmentByTag(EulaFragment.TAG)
        authRouter.observeEula(this) { isAccepted ->
            if (isAccepted) {
                this.authPresenter.onEulaAccepted()
            } else {
                this.cancelLoginAfterDelay()
            }
        }
    }

    override fun showInvalidField() {
        this.stopPulseAnimation()
        this.clearStatusMessage()
        this.animateFormIn {}
    }

    override fun showMfaFragment() {
        this.interactive = false
        // Email and password are read before the password field is cleared, because the MFA flow
        // receives both together with the device info.
        val obj = binding?.emailEditText?.text.toString()
        val obj2 = binding?.passwordEditText?.text.toString()
        binding?.passwordEditText?.setText(null as CharSequence?)

        removeFragmentByTag(MfaFragment.TAG)
        this.authRouter.observeMfa(obj, obj2, this.deviceInfo(), this) { mfaEvent ->
            when (mfaEvent) {

                is MfaFragment.Companion.MfaAction.Completed -> {
                    // A completed MFA passes its code back to the presenter. A failure resets the
                    // form after 500 ms and then shows an error that depends on the failure type.
                    this.authPresenter.onMfaCompleted(mfaEvent.code)
                }
                is MfaFragment.Companion.MfaAction.Failed -> {
                    this.showMfaErrorDelayed(mfaEvent.error)
                }
            }
        }
    }

    override fun showNoUser() {
        this.stopPulseAnimation()
        this.clearStatusMessage()
        this.animateFormIn {}
    }

    override fun showResetPasswordFragment() {
        this.interactive = false
        binding?.passwordEditText?.setText(null as CharSequence?)

        removeFragmentByTag(ResetPasswordFragment.tag)
        // A successful reset moves on. Otherwise the form is reset after 500 ms and a cancelled
        // dialog with the password message appears about 500 ms after that.
        authRouter.observeResetPassword(this.authPresenter.user, this) { success ->
            if (success) {
                this.proceedToNextScreen()
            } else {
                this.runDelayed {
                    val resetPasswordError = this.resources.getString(R.string.login_cancelled_dialog_title)
                    val resetPasswordDesc = this.resources.getString(R.string.login_cancelled_dialog_password)
                    this.showDelayedErrorDialog(resetPasswordError, resetPasswordDesc)
                }
            }
        }
    }

    override fun showSignatureFragment() {
        this.interactive = false

        removeFragmentByTag(SignatureExampleFragment.getTag())
        authRouter.observeSignatureExample(this.authPresenter.user, this) { signatureEvent ->
            if (signatureEvent is SignatureExampleFragment.Companion.SignatureState.Failed) {
                dialogNavigator().dismiss()
                runDelayed {
                    val errorMessage = signatureEvent.errorMessage
                    val context = requireContext()
                    showWarningDialog(
                        R.string.error_happen,
                        errorMessage.toDisplayMessage(context)
                    ) {}
                }
            } else {
                dialogNavigator().hideDialogs()

                // Only Completed goes on to capture a signature image. Every other non-failure
                // event finishes the signature flow at once.
                if (signatureEvent != SignatureExampleFragment.Companion.SignatureState.Completed) {
                    this.authPresenter.finishSignatureFlow()
                } else {
                    removeFragmentByTag(SignatureFragment.tag)
                    this.authRouter.observeSignatureImage(this) { bitmap: Bitmap? ->
                        if (bitmap == null) {
                            this.signatureExamplePresenter.user = this.authPresenter.user
                            this.signatureExamplePresenter.skip()
                        } else {
                            compressBitmap(bitmap) { file: File ->
                                this.signaturePresenter.updateSignature(file)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun showVerifyPhoneFragment() {
        this.interactive = false

        removeFragmentByTag(VerifyPhoneFragment.TAG)
        authRouter.observeVerifyPhone(this.authPresenter.user, this) { verifyPhoneEvent ->
            if (verifyPhoneEvent is VerifyPhoneFragment.Companion.Result.InvalidToken) {
                runDelayed {
                    val errorMessage = verifyPhoneEvent.errorMessage
                    val context = requireContext()
                    showWarningDialog(
                        R.string.error_happen,
                        errorMessage.toDisplayMessage(context)
                    ) {}
                }
            } else {
                this.proceedToNextScreen()
            }
        }
    }

    /**
     * Shared by every error path. After 500 ms, and only if still added, it resets the presenter's
     * authentication, stops the pulse, clears the status text, slides the form back in and then
     * runs the action. Failure to post is logged, and the action is then not run.
     */
    private fun runDelayed(action: () -> Unit) {
        try {
            val handler = Handler()
            handler.postDelayed({
                if (this.isAdded) {
                    this.authPresenter.resetUserAuthentication()
                    this.stopPulseAnimation()
                    this.clearStatusMessage()
                    this.animateFormIn {}
                    action()
                }
            }, 500L)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun cancelLoginAfterDelay() {
        this.runDelayed { this.showLoginCancelledDialog() }
    }

    private fun proceedToNextScreen() {
        // Touches stay blocked until animateFormIn unblocks them, which prevents a second
        // submission while the presenter decides the next step.
        blockTouches(true)
        this.authPresenter.goToNextScreen()
    }

    private fun showMfaErrorDelayed(error: MfaFragment.Companion.MfaError) {
        this.runDelayed { this.showMfaError(error) }
    }

    private fun showMfaError(error: MfaFragment.Companion.MfaError) {
        if (this.ready()) {
            val loginCancelledTitle = this.getString(R.string.login_cancelled_dialog_title)
            // TOO_MANY_ATTEMPTS gets its own description. Every other MFA error uses the general
            // MFA cancelled text.
            val description = if (error == MfaFragment.Companion.MfaError.TOO_MANY_ATTEMPTS) {
                R.string.login_cancelled_dialog_description_mfa_too_many_attempts
            } else {
                R.string.login_cancelled_dialog_description_mfa
            }
            val loginCancelledDesc = this.getString(description)
            this.showDelayedErrorDialog(loginCancelledTitle, loginCancelledDesc)
        }
    }

    private fun showWarningDialog(titleId: Int, description: String, showStopIcon: Boolean = true, done: () -> Unit) {
        // A warning already shown under the tag is removed, so only one is visible. The done
        // callback runs when the dialog reports back through its observer, tied to the view
        // lifecycle.
        removeFragmentByTag(WarningDialog.TAG)
        val dialogHandler = this.dialogNavigator()
        val title = this.getString(titleId)
        dialogHandler.showWarning(
            title = title,
            message = description,
            showStopIcon = showStopIcon,
            lifecycleOwner = this.viewLifecycleOwner,
            observer = { done() }
        )
    }

    /**
     * Each gate returns silently. It needs the setting on, an activity, saved encrypted email and
     * password, the biometric helper, and hardware with enrolled fingerprints. Only a missing
     * fingerprint hides the fingerprint area; the earlier gates leave it as it is.
     */
    private fun tryFingerprintSignIn() {
        val fingerprintsEnabled = UserSettingsQueries.isFingerprintEnabled()
        if (!fingerprintsEnabled) return
        val context = this.activity ?: return
        // Only offer fingerprint sign-in when credentials were saved before
        val hasSavedUser = {
            val preferences = context.getSharedPreferences("FingerPrintSavedUser", 0)
            !preferences.getString("email", null).isNullOrEmpty() && !preferences.getString("password", null).isNullOrEmpty()
        }
        if (!hasSavedUser()) return
        val helper = this.fingerprintHelper ?: return

        val hasFingerprint = helper.isHardwareDetected()
        if (!hasFingerprint || !helper.hasEnrolledFingerprints()) {
            this.binding?.fingerprintContainer?.visibility = View.GONE
            this.binding?.fingerprintAnimation?.cancelAnimation()
            return
        }

        this.binding?.fingerprintContainer?.visibility = View.VISIBLE
        this.binding?.fingerprintAnimation?.setProgress(0.1f)
        // The decrypting cipher is wrapped in the CryptoObject, so it can be used for decryption
        // only after the fingerprint unlocks it.
        val cachedCipher = FingerprintKeyWrapper("com.garmevex.speech.write.fingerprintKey", true).decryptCipher()
        // A signal cancelled in onPause or onStop cannot be reused, so a new one replaces it
        // before authenticating.
        if (this.cancellationSignal.isCanceled) {
            this.cancellationSignal = CancellationSignal()
        }

        helper.authenticate(FingerprintManagerCompat.CryptoObject(cachedCipher), this.cancellationSignal, { result ->
            if (this.ready()) {
                this.animateFingerprintProgress(true)
                try {
                    // The 1.5 s delay matches the success animation, so login begins after the
                    // progress reaches its end. The cipher used is the one returned in the result,
                    // which has been unlocked.
                    Handler().postDelayed({
                        result.cryptoObject?.cipher?.let { this.tryFingerprintLogin(it) }
                    }, 1500L)
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
            }
        }, { _ ->
            if (this.ready()) {
                this.animateFingerprintProgress(false)
            }
        })
    }

    /**
     * Returns true only when both stored values decrypt to non-empty text and the auth request has
     * been scheduled. A disabled setting, API below 23, missing preferences, empty values or a
     * decryption exception all return false.
     */
    private fun tryFingerprintLogin(cipher: Cipher): Boolean {
        val fingerprintsEnabled = UserSettingsQueries.isFingerprintEnabled()
        if (!fingerprintsEnabled) return false
        if (Build.VERSION.SDK_INT >= 23) {
            val preferences = this.activity?.getSharedPreferences("FingerPrintSavedUser", 0)
            if (preferences != null) {
                val email = preferences.getString("email", "") ?: ""
                val password = preferences.getString("password", "") ?: ""
                if (email.isNotEmpty() && password.isNotEmpty()) {
                    // The stored strings are turned back into the raw ciphertext through
                    // ISO-8859-1, which maps each char 0–255 to one byte. This reverses how
                    // saveFingerprintCredentials stored them.
                    val bytesEmail = email.toByteArray(Charsets.ISO_8859_1)
                    val bytesPassword = password.toByteArray(Charsets.ISO_8859_1)
                    val decryptedEmail = try { String(cipher.doFinal(bytesEmail), Charsets.UTF_8) } catch (e: Exception) { LoggerDelegate.emitter?.invoke(e); return false }
                    val decryptedPassword = try { String(cipher.doFinal(bytesPassword), Charsets.UTF_8) } catch (e: Exception) { LoggerDelegate.emitter?.invoke(e); return false }

                    if (decryptedEmail.isNotEmpty() && decryptedPassword.isNotEmpty()) {
                        hideKeyboardFromFragment
                        this.startPulseAnimation()
                        this.setAuthAnimState(StartupMode.STARTING) {
                            if (this.isAdded) {
                                // Same request as the manual login, except the final flag is true
                                // here and false there.
                                this.authPresenter.requestAuth(decryptedEmail, decryptedPassword, this.deviceInfo(), "com.garmevex.speech.write", true)
                            }
                        }
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun logoutIntercom() {
        try {
            Intercom.client().logout()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun deleteFirebaseToken() {
        this.context?.let {
            // Queues background work to delete the push token. Nothing is queued when the fragment
            // has no context.
            DeleteFirebaseTokenService.enqueueWork(it, Intent())
        }
    }

    private fun stopFingerprintListening() {
        this.cancellationSignal.cancel()
    }

    /**
     * Stores nothing below API 23 or without an activity. Email and password are encrypted
     * separately, and each ciphertext is kept as an ISO-8859-1 string so every byte survives. For
     * example, byte 0xE9 becomes char U+00E9 and converts back to 0xE9.
     */
    private fun saveFingerprintCredentials(user: User, password: String) {
        if (Build.VERSION.SDK_INT < 23) return

        val activity = this.activity ?: return

        val fingerprintRsaKeyWrapper = FingerprintKeyWrapper("com.garmevex.speech.write.fingerprintKey", true)
        try {
            val cipher = fingerprintRsaKeyWrapper.encryptCipher()
            val charset = Charsets.ISO_8859_1
            val encryptedEmail = cipher.doFinal(user.email.toByteArray(Charsets.UTF_8))
            val encryptedPassword = cipher.doFinal(password.toByteArray(Charsets.UTF_8))

            if (encryptedEmail.isNotEmpty() && encryptedPassword.isNotEmpty()) {
                activity.getSharedPreferences("FingerPrintSavedUser", 0)
                    .edit()
                    .putString("email", String(encryptedEmail, charset))
                    .putString("password", String(encryptedPassword, charset))
                    .apply()
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
            // When encryption fails, the key is deleted. If the deletion succeeds, the whole save
            // runs again, which gets a new cipher from the wrapper.
            val keyDeleted = fingerprintRsaKeyWrapper.deleteKey("com.garmevex.speech.write.fingerprintKey")
            if (keyDeleted) {
                this.saveFingerprintCredentials(user, password)
            }
        }
    }

    private fun clearFingerprintCredentials() {
        // Removing both keys is enough to make the saved-user check in tryFingerprintSignIn fail.
        this.activity?.getSharedPreferences("FingerPrintSavedUser", 0)?.edit()?.remove("email")?.remove("password")?.apply()
    }

    /**
     * A height of 200 px becomes 400 px. This runs every time animateFormIn completes, but the
     * height is doubled only once per form view.
     */
    private fun doubleFormHeight() {
        if (this.formHeightDoubled) return
        this.formHeightDoubled = true
        val layoutParams = this.binding?.formContainer?.layoutParams
        if (layoutParams != null) {
            // Setting the params back on the container is what applies the doubled height to the
            // view.
            layoutParams.height *= 2
        }
        this.binding?.formContainer?.layoutParams = layoutParams
    }

    /**
     * Slides the form into NORMAL. Only when the fragment is still added does it then double the
     * height, unblock touches and run done.
     */
    private fun animateFormIn(done: () -> Unit) {
        this.setAuthAnimState(StartupMode.NORMAL) {
            if (this.isAdded) {
                this.doubleFormHeight()
                blockTouches(false)
                done()
            }
        }
    }

    private fun animateFingerprintProgress(isSuccess: Boolean) {
        // A failed scan moves the fingerprint animation back from 0.5 to 0.1 over 1.5 s. A success
        // moves it from 0.1 to 0.5.
        if (!isSuccess) {
            animateFloat(
                startValue = 0.5f,
                endValue = 0.1f,
                duration = 1500L,
                doneCallback = {},

                updateCallback = { progress: Float ->
                    this.binding?.fingerprintAnimation?.setProgress(progress)
                }
            )
            return
        }
        animateFloat(
            startValue = 0.1f,
            endValue = 0.5f,
            duration = 1500L,
            doneCallback = {},

            updateCallback = { progress: Float ->
                this.binding?.fingerprintAnimation?.setProgress(progress)
            }
        )
    }

    private fun setFormTransition(translationY: Float, progress: Float) {
        // Logo and form share one offset, scaled by progress. An offset of -300 at progress 0.5
        // puts both at -150.
        this.formTranslationY = translationY * progress
        this.splashBinding?.logoImage?.translationY = this.formTranslationY
        this.binding?.formContainer?.translationY = this.formTranslationY

        // The form, misc image, version text and fingerprint area all fade with the same progress,
        // so they appear and disappear together.
        this.binding?.formContainer?.alpha = progress
        this.binding?.miscImage?.alpha = progress
        this.binding?.appVersionText?.alpha = progress
        this.binding?.fingerprintContainer?.alpha = progress
    }

    private fun checkPlayServices() {
        val context = this.activity ?: return

        val availability = GoogleApiAvailability.getInstance()
        val resultCode = availability.isGooglePlayServicesAvailable(context)
        // Zero means Play Services is available. Otherwise a dialog is shown, but only for errors
        // the user can resolve.
        if (resultCode == 0) return
        if (!availability.isUserResolvableError(resultCode)) return
        availability.getErrorDialog(context, resultCode, 2404)?.show()
    }

    @SuppressLint("SetTextI18n")
    private fun setVersionText() {
        val builder = StringBuilder()
        builder.append(AppInfo.getAppVersionName(app))
        // Develop mode adds a suffix after the version name.
        if (DevelopMode.instance.enabled) {
            builder.append(" - https://dev.example")
        }
        binding?.appVersionText?.text = builder
    }

    private fun restoreEmailField(bundle: Bundle?) {
        bundle?.getString("EmailField")?.let { value: String ->
            this.binding?.emailInputLayout?.editText?.let { editText: EditText ->
                editText.setText(value)
                // Places the cursor after the restored text.
                editText.setSelection(value.length)
            }
        }
    }

    private fun showDelayedErrorDialog(title: String, description: String) {
        // The dialog is scheduled only if the fragment is added, and shown after 500 ms only if it
        // is still added then.
        if (this.isAdded) {
            try {
                val handler = Handler()
                handler.postDelayed({
                    if (this.isAdded) {
                        this.dialogNavigator().showInfo(title, description)
                    }
                }, 500L)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }

    /**
     * -1 fades the line out and then empties it.
     */
    private fun showStatusMessage(message: Int) {
        if (message == -1) {
            this.showStatusMessageAnimated(false) {
                binding?.statusText?.text = ""
            }
            return
        }

        // When the line is empty, the text is set and faded in directly, with no fade-out first.
        val statusEmpty = binding?.statusText?.text?.length == 0
        if (statusEmpty) {
            binding?.statusText?.let {
                it.text = this.resources.getString(message)
            }

            this.showStatusMessageAnimated(true)
            return
        }

        // When text is already showing, it fades out first. Once faded, the new text appears only
        // if the form is still in STARTING. If the form has returned to NORMAL, the status is
        // cleared instead, so a stale connecting message does not show over the form.
        this.showStatusMessageAnimated(false) {
            if (this.authAnimState == StartupMode.NORMAL) {
                val length = binding?.statusText?.text?.length ?: 0
                if (length > 0) {
                    this.clearStatusMessage()
                }
                return@showStatusMessageAnimated
            }

            binding?.statusText?.let {
                it.text = this.resources.getString(message)
            }

            this@AuthFragment.showStatusMessageAnimated(true)
        }
    }

    private fun showLoginCancelledDialog() {
        if (this.ready()) {
            val loginCancelledTitle = this.resources.getString(R.string.login_cancelled_dialog_title)
            val loginCancelledDesc = this.resources.getString(R.string.login_cancelled_dialog_description)
            this.showDelayedErrorDialog(loginCancelledTitle, loginCancelledDesc)
        }
    }

    private fun showStatusMessageAnimated(visible: Boolean, done: (() -> Unit)? = null) {
        binding?.statusText?.clearAnimation()
        // The opposite alpha is set first, so the fade always runs its full range even if a
        // previous fade stopped midway.
        binding?.statusText?.alpha = if (visible) 0.0f else 1.0f
        binding?.statusText?.animate()?.alpha(
         if (visible) 1.0f else 0.0f )?.withEndAction(
        {
            // After the fade, the callback runs and the final alpha is set again, but only while
            // the fragment is added.
            if (this.ready()) {
                done?.invoke()
                binding?.statusText?.alpha = if (visible) 1.0f else 0.0f
                binding?.statusText?.clearAnimation()
            }
        }
    )?.start()
    }

    private fun clearStatusMessage() {
        binding?.statusText?.text = ""
        binding?.statusText?.clearAnimation()
        binding?.statusText?.alpha = 0.0f
    }

    private fun stopPulseAnimation() {
        splashBinding?.logoImage?.clearAnimation()
    }

    private fun startPulseAnimation() {
        splashBinding?.logoImage?.clearAnimation()

        // Alpha runs from 1.0 to 0.3 and back each second with no end, using reverse repeat mode
        // and an infinite count. It keeps running until stopPulseAnimation clears it.
        val animation = AlphaAnimation(1.0f, 0.3f)
        animation.repeatMode = 2
        animation.repeatCount = -1
        animation.duration = 1000L

        splashBinding?.logoImage?.startAnimation(animation)
    }

    private fun bindClickListeners() {
        // The password toggle uses a touch listener instead of a click listener, so the password
        // shows only while the finger is down.
        binding?.loginButton?.setOnClickListener(::onLoginClicked)
        binding?.recoveryPasswordButton?.setOnClickListener(::onForgotPasswordClicked)
        binding?.togglePasswordButton?.setOnTouchListener(::onPasswordToggleTouch)
    }

    private fun onLoginClicked(clickedView: View) {
        val formElement = binding?.emailInputLayout
        val emptyField = resources.getString(R.string.empty_field)
        val emailName = resources.getString(R.string.email)
        // Fills the empty-field template with the field's name.
        val emailErrMsg = String.format(emptyField, emailName)
        val emailStr = formElement?.editText?.text?.toString()
        val isEmailStrValid = !emailStr.isNullOrEmpty()
        if (isEmailStrValid) {
            formElement?.error = null
            formElement?.isErrorEnabled = false
        } else {
            formElement?.isErrorEnabled = true
            formElement?.error = emailErrMsg
        }

        // This second check writes to the same email layout. Because the validator also rejects
        // empty text, its invalid-email message is the one left showing for an empty or malformed
        // email.
        val formEmail = binding?.emailInputLayout
        val invalidEmail = resources.getString(R.string.invalid_email)
        val emailErr = String.format(invalidEmail)
        val emailText = formEmail?.editText?.text?.toString()
        val isEmailValid = this.emailValidator.invoke(emailText)
        if (isEmailValid) {
            formEmail?.error = null
            formEmail?.isErrorEnabled = false
        } else {
            formEmail?.isErrorEnabled = true
            formEmail?.error = emailErr
        }

        val formPassword = binding?.passwordInputLayout
        val emptyFieldPassword = resources.getString(R.string.empty_field)
        val passwordName = resources.getString(R.string.password)
        val passwordErrMsg = String.format(emptyFieldPassword, passwordName)
        val password = formPassword?.editText?.text?.toString()
        val isPasswordValid = !password.isNullOrEmpty()
        if (isPasswordValid) {
            formPassword?.error = null
            formPassword?.isErrorEnabled = false
        } else {
            formPassword?.isErrorEnabled = true
            formPassword?.error = passwordErrMsg
        }

        // With a password error the toggle button moves up 16 dp to stay beside the field. At
        // density 2 that is -32 px, and it moves back to 0 once the password is valid.
        var errParam = 0f - 16 * this.resources.displayMetrics.density
        if (isPasswordValid) {
            errParam = 0.0f
        }
        this.binding?.togglePasswordButton?.translationY = errParam
        // All three checks must pass. Touches are blocked and the logo pulses, and the fields are
        // read again only when the STARTING animation ends, so the request uses what the fields
        // hold at that moment.
        if (isEmailStrValid && isEmailValid && isPasswordValid) {
            hideKeyboardFromFragment
            blockTouches(true)
            this.startPulseAnimation()
            this.setAuthAnimState(StartupMode.STARTING) {
                if (this.isAdded) {
                    val email = binding?.emailInputLayout?.editText?.text?.toString() ?: return@setAuthAnimState
                    val password = binding?.passwordInputLayout?.editText?.text?.toString() ?: return@setAuthAnimState
                    this.authPresenter.requestAuth(email, password, this.deviceInfo(), "com.garmevex.speech.write", false)
                }
            }
        }

    }

    private fun onForgotPasswordClicked(clickedView: View) {
        removeFragmentByTag(RecoveryPasswordDialog.TAG)
        // The address entered in the recovery dialog goes to onResetEmailEntered. A null result
        // only dismisses the dialog.
        this.authRouter.observeRecoveryPassword(this) { email ->
            onResetEmailEntered(email)
        }
    }

    private fun onResetEmailEntered(email: String?) {
        this.dialogNavigator().dismiss()
        if (email == null) return
        showDelayedErrorDialog(email, "")
    }

    private fun onPasswordToggleTouch(clickedView: View, event: MotionEvent): Boolean {
        val materialEditText = binding?.passwordInputLayout
        when (event.action) {
            // Lifting or cancelling the touch masks the password again. Both branches put the
            // cursor at the end, because changing the transformation method can move it.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                materialEditText?.editText?.transformationMethod = PasswordTransformationMethod.getInstance()
                val length = (binding?.passwordInputLayout?.getTextValue()?.length) ?: 0
                materialEditText?.let {
                    it.setCursorPosition(length)
                }
            }
            // Pressing down shows the password as plain text.
            MotionEvent.ACTION_DOWN -> {
                materialEditText?.editText?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                val length2 = (binding?.passwordInputLayout?.getTextValue()?.length) ?: 0
                materialEditText?.let {
                    it.setCursorPosition(length2)
                }
            }
        }
        // Returning true consumes every event, so the button's own click handling never runs.
        return true
    }

    private fun configEditTexts() {
        // A 255-character limit is added to the email field's existing filters, which are all
        // kept.
        binding?.emailEditText?.filters = binding?.emailEditText?.filters?.plus(InputFilter.LengthFilter(255))

        // Checks the email one second after typing stops. An empty field is never flagged here,
        // only a malformed one. The flow is collected in the view lifecycle scope, so it stops
        // when the view is destroyed.
        binding?.emailEditText?.textChanges()
            ?.debounce(1000L)
            ?.onEach {
                val formEmail = binding?.emailInputLayout
                val invalidEmail = resources.getString(R.string.invalid_email)
                val emailErr = String.format(invalidEmail)
                val emailText = formEmail?.editText?.text?.toString()
                if (emailText.isNullOrEmpty() || this.emailValidator.invoke(emailText)) {
                    formEmail?.error = null
                    formEmail?.isErrorEnabled = false
                } else {
                    formEmail?.isErrorEnabled = true
                    formEmail?.error = emailErr
                }
            }
            ?.launchIn(viewLifecycleOwner.lifecycleScope)

        binding?.passwordEditText?.filters = binding?.passwordEditText?.filters?.plus(InputFilter.LengthFilter(255))

        // Pressing enter in the password field triggers the login button.
        binding?.loginButton?.let { button ->
            binding?.passwordEditText?.setEnterClickTarget(button)
        }

        val editTextFields = listOfNotNull(binding?.emailEditText, binding?.passwordEditText)
        hideKeyboardWhenFocusChangesOn(editTextFields)
    }
}
