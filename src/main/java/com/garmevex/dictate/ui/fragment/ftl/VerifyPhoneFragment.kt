/*
 * Runs the phone verification screen. On start it pre-fills a dial code from the device locale and
 * any saved number, and the user asks the presenter for a confirmation code. Typing a
 * six-character code then triggers verification. The presenter answers through the VerifyPhoneView
 * callbacks, and each final outcome is published as a navigation result under TAG. onCreate must
 * inject the fields and attach the presenter before onViewCreated runs. onViewCreated needs a
 * "user" argument and hands it to the presenter before any pre-fill reads it.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garmevex.dictate.rules.domain.model.CountryCode
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.ftl.VerifyPhonePresenter
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.speech.write.R

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import app.ui.binding.FragmentVerifyPhoneBinding

import java.io.Serializable

import javax.inject.Inject

import app.navigation.CountryCodeNavigator
import app.navigation.removeResult

import app.ui.helpers.createShowcase
import app.ui.helpers.dismissShowcase

import app.util.toLocalizedMessage

import injection.DaggerVerifyPhoneComponent

import app.ui.edittext.setEnterClickTarget

import app.ui.keyboard.KeyboardHelper

import modules.VerifyPhoneModule

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

import base.BaseBindingFragment
import base.ComponentProvider

import app.flags.CountryFlags

class VerifyPhoneFragment : BaseBindingFragment<FragmentVerifyPhoneBinding>(), VerifyPhonePresenter.VerifyPhoneView {

    companion object {
        val TAG: String = VerifyPhoneFragment::class.java.name
        /**
         * These are the three final outcomes sent back through setNavigationResult. They are
         * Serializable so the receiving screen can read them back. InvalidToken also carries the
         * presenter's error.
         */
        sealed class Result : Serializable {
            object Completed : Result()
            object Skipped : Result()
            class InvalidToken(val errorMessage: ErrorMessage) : Result()
        }
    }

    @Inject
    lateinit var verifyPhonePresenter: VerifyPhonePresenter

    @Inject
    lateinit var verifyPhoneRouter: CountryCodeNavigator

    @Inject
    lateinit var countryRepository: CountryFlags

    /**
     * This comes from the "skippable" argument. When true, updateTitleAndButtons shows the update
     * title, hides the not-ask-again link and labels the cancel button "cancel" instead of
     * "later".
     */
    private var skippable = false
    /**
     * This stays null until the first edit to the phone field creates a showcase. The watcher
     * checks it for null, so at most one showcase is created per view.
     */
    private var showcase: MaterialShowcaseView? = null
    /**
     * prefillPhoneNumber clears this when a saved number exists. After that, later edits to the
     * phone field never show the request-code showcase.
     */
    private var showcaseEnabled = true

    /**
     * The component is built lazily on its first use in onCreate. It takes the app component from
     * ComponentProvider for this fragment.
     */
    private val component by lazy {
        DaggerVerifyPhoneComponent.builder()
            .appComponent(ComponentProvider[this].appComponent)
            .module(VerifyPhoneModule())
            .build()
    }

    // The binding is always inflated without attaching it to the container
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentVerifyPhoneBinding =
        { inflater, container, _ -> FragmentVerifyPhoneBinding.inflate(inflater, container, false) }

    @SuppressLint("SetTextI18n")
    private fun prefillCountryCode() {
        // An unknown region gives 0 here, which falls back to 353, shown as "+353".
        val phoneCode = PhoneNumberUtil.createInstance(requireContext())
            .getCountryCodeForRegion(requireContext().resources.configuration.locale.country)
            .let { if (it == 0) 353 else it }

        // The stored text includes the leading "+", for example "+44". onContinueClicked and
        // onVerifyClicked read it back as the code, plus sign included.
        binding?.phoneCodeButton?.text = "+$phoneCode"
        binding?.phoneCodeIcon?.setImageBitmap(countryRepository.getFlagIconForDialCode(phoneCode.toString(), context))
    }

    private fun prefillPhoneNumber() {
        // A number is used only if the user, its settings and the number are all valid and
        // non-empty. This runs before setupTextWatchers, so the setText call does not trigger the
        // watcher that clears the confirmation field.
        verifyPhonePresenter.user?.takeIf { it.isValid() }?.userSettings?.takeIf { it.isValid() }?.let {
            if (it.phoneNumber.isNotEmpty()) {
                showcaseEnabled = false
                binding?.textInputEditTextPhone?.setText(it.phoneNumber)
            }
        }
    }

    private fun updateTitleAndButtons() {
        binding?.textViewVerifyPhoneLabel?.setText(if (skippable) R.string.update_mobile_number else R.string.ftl_verify_phone_title)
        binding?.textViewNotAskAgain?.visibility = if (skippable) View.GONE else View.VISIBLE
        binding?.buttonCancel?.setText(if (skippable) R.string.cancel else R.string.later)
    }

    private fun setLoading(loading: Boolean) {
        binding?.requestCodeProgressBar?.visibility = if (loading) View.GONE else View.VISIBLE
        binding?.requestCodeButton?.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        binding?.requestCodeButton?.isEnabled = loading
    }

    /**
     * The result is published first, and then the dialog navigator state is reset.
     */
    private fun finishWithResult(result: Result) {
        setNavigationResult(TAG, result)
        dialogNavigator.resetState()
    }

    private fun showErrorDialog(title: Int, error: ErrorMessage) {
        if (binding?.requestCodeProgressBar?.visibility != View.INVISIBLE) {
            setLoading(true)
        }
        // Any earlier WarningDialog result stored under its tag is cleared before the new dialog
        // is shown with onWarningDismissed as its observer.
        removeResult<Any?>(WarningDialog.TAG)
        dialogNavigator.showDialog(
            getString(title), error.toLocalizedMessage(requireContext()),
            lifecycleOwner = viewLifecycleOwner,
            observer = ::onWarningDismissed
        )
    }

    @SuppressLint("SetTextI18n")
    private fun setupClickListeners() {
        binding?.buttonCancel?.setOnClickListener(::onLaterClicked)
        binding?.textViewNotAskAgain?.setOnClickListener(::onSkipClicked)
        binding?.phoneCodeLayout?.setOnClickListener(::onCountryCodeClicked)
        binding?.requestCodeButton?.setOnClickListener(::onContinueClicked)
        binding?.verifyButton?.setOnClickListener(::onVerifyClicked)
    }

    /**
     * The first tap on continue also dismisses the showcase, if one is showing.
     */
    private fun onContinueClicked(view: View) {
        showcase?.dismissShowcase()
        val code = binding?.phoneCodeButton?.text.toString()
        val number = binding?.textInputEditTextPhone?.text.toString()
        // Both fields must be non-empty. After pre-fill the code text is never empty because it
        // always starts with "+". The request is posted 500 ms later, and isAdded is checked again
        // because the fragment may be detached during that delay.
        if (code.isNotEmpty() && number.isNotEmpty()) {
            setLoading(false)
            view.postDelayed({
                if (isAdded) verifyPhonePresenter.requestConfirmationCode(code, number)
            }, 500)
        }
    }

    private fun onVerifyClicked(view: View) {
        val code = binding?.phoneCodeButton?.text.toString()
        val number = binding?.textInputEditTextPhone?.text.toString()
        val confirmation = binding?.textInputEditTextConfirmationCode?.text.toString()
        // All three values must be non-empty. The presenter replies with verifyPhoneCompleted,
        // verifyPhoneError or notifyInvalidToken.
        if (code.isNotEmpty() && number.isNotEmpty() && confirmation.isNotEmpty()) {
            verifyPhonePresenter.verifyPhone(code, number, confirmation)
        }
    }

    /**
     * This publishes Skipped directly without telling the presenter. It differs from
     * onSkipClicked, which waits for verifyPhoneSkipped or verifyPhoneSkipError.
     */
    private fun onLaterClicked(view: View) {
        setNavigationResult(TAG, Result.Skipped)
        dialogNavigator.resetState()
    }

    private fun onSkipClicked(view: View) {
        verifyPhonePresenter.verifyPhoneSkip()
    }

    private fun onCountryCodeClicked(view: View) {
        verifyPhoneRouter.navigateToCountryCode(this, ::onCountrySelected)
    }

    /**
     * Any confirmation code already entered is cleared and the field disabled, even when the
     * picker returns null. A new code must be requested afterwards. A dialCode of "44" shows as
     * "+44", and its flag is loaded by country code.
     */
    private fun onCountrySelected(countryCode: CountryCode?) {
        binding?.textInputEditTextConfirmationCode?.text?.let { binding?.textInputEditTextConfirmationCode?.setText(null) }
        binding?.textInputEditTextConfirmationCode?.isEnabled = false
        if (countryCode == null) return
        binding?.phoneCodeButton?.text = "+${countryCode.dialCode}"
        binding?.phoneCodeIcon?.setImageBitmap(countryRepository.loadFlagIcon(countryCode.code, context))
    }

    private fun setupTextWatchers() {
        // Both edit fields are registered with the keyboard helper here. onDestroyView detaches
        // them.
        KeyboardHelper.attach(this, listOf(binding?.textInputEditTextPhone, binding?.textInputEditTextConfirmationCode))
        binding?.textInputEditTextPhone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any change to the number invalidates a code already entered, so the user must
            // request it again. The first such edit shows the showcase, if it is enabled.
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Clear and disable confirmation when phone number changes
                binding?.textInputEditTextConfirmationCode?.text?.let { binding?.textInputEditTextConfirmationCode?.setText(null) }
                if (showcase == null && showcaseEnabled) showRequestCodeShowcase()
                binding?.textInputEditTextConfirmationCode?.isEnabled = false
            }

            override fun afterTextChanged(text: Editable?) {
            }
        })

        binding?.textInputEditTextConfirmationCode?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Exactly six characters enables verify and clicks it at once, so typing the sixth
                // digit runs onVerifyClicked. Any other length, including 0 after the field is
                // cleared or 7, disables the verify button.
                val enabled = text?.length == 6
                if (enabled) {
                    binding?.verifyButton?.isEnabled = true
                    binding?.verifyButton?.callOnClick()
                } else {
                    binding?.verifyButton?.isEnabled = false
                }
            }

            override fun afterTextChanged(text: Editable?) {
            }
        })

        // Pressing enter in the confirmation field is routed to the verify button.
        binding?.textInputEditTextConfirmationCode?.setEnterClickTarget(binding?.verifyButton)
    }

    private fun showRequestCodeShowcase() {
        // The showcase points at the request-code button. Its dismiss callback clears focus from
        // the activity's current view.
        if (!showcaseEnabled) return
        showcase = createShowcase(
            titleId = R.string.ftl_verify_phone_request_code_showcase_title,
            descriptionId = R.string.ftl_verify_phone_request_code_showcase_content,
            view = binding?.requestCodeButton,
            index = verifyPhonePresenter.user?.id,
            activity = this.activity
        ) { activity?.currentFocus?.clearFocus() }
    }

    /**
     * The presenter calls this once the code has been sent. The confirmation field is enabled and
     * focused so the user can type the code straight away.
     */
    override fun confirmationCodeCreated() {
        setLoading(true)
        binding?.textInputEditTextConfirmationCode?.isEnabled = true
        KeyboardHelper.focus(this, binding?.textInputEditTextConfirmationCode)
    }

    override fun confirmationCodeError(errorMessage: ErrorMessage) {
        showErrorDialog(R.string.ftl_request_code_error, errorMessage)
    }

    override fun notifyInvalidToken(errorMessage: ErrorMessage) {
        finishWithResult(Result.InvalidToken(errorMessage))
    }

    /**
     * Injection happens before super.onCreate, so the presenter, router and flag repository exist
     * before any lifecycle work. The presenter gets this view and the router gets this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        component.inject(this)
        super.onCreate(savedInstanceState)
        skippable = arguments?.getBoolean("skippable", false) ?: false
        verifyPhonePresenter.attachView(this)
        verifyPhoneRouter.setFragment(this)
    }

    override fun onDestroyView() {
        showcase?.dismissShowcase()
        KeyboardHelper.detach(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing "user" argument throws an IllegalStateException. The user is set on the
        // presenter before prefillPhoneNumber and the showcase read it.
        val user = arguments?.getParcelable<User>("user")
            ?: throw IllegalStateException("Missing User object")
        verifyPhonePresenter.user = user
        prefillPhoneNumber()
        prefillCountryCode()
        updateTitleAndButtons()
        setupTextWatchers()
        setupClickListeners()
    }

    /**
     * The presenter can check this before calling back. It is false once the fragment is no longer
     * added.
     */
    override fun ready() = isAdded
    override fun verifyPhoneCompleted() {
        finishWithResult(Result.Completed)
    }

    override fun verifyPhoneError(errorMessage: ErrorMessage) {
        showErrorDialog(R.string.ftl_verify_phone_error, errorMessage)
    }

    override fun verifyPhoneSkipError(errorMessage: ErrorMessage) {
        showErrorDialog(R.string.ftl_skip_verify_phone_error, errorMessage)
    }

    /**
     * The presenter calls this after verifyPhoneSkip succeeds.
     */
    override fun verifyPhoneSkipped() {
        finishWithResult(Result.Skipped)
    }

    // The warning needs no follow-up once it is dismissed
    private fun onWarningDismissed(result: Any?) {
    }
}
