/*
 * Runs a password change screen: it collects the current, new and confirmation passwords, checks
 * them on every edit against the password rules of the presenter's user, and hands a valid form to
 * the presenter. In onCreate the presenter is injected, and onViewCreated then reads the user and
 * mode arguments before wiring views, text watchers and click listeners. Every edit runs
 * updateValidation, which sets the error texts and enables the verify button. The presenter
 * reports back through the view callbacks at the bottom, which either close the screen with a
 * boolean navigation result under TAG or show a warning dialog.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.presenter.ftl.ResetPasswordPresenter
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.speech.write.R
import app.util.toDisplayMessage
import app.ui.binding.FragmentResetPasswordBinding
import javax.inject.Inject
import app.navigation.removeResult
import app.ui.edittext.setOnDoneAction
import app.ui.injection.ResetPasswordComponent
import app.ui.keyboard.KeyboardHelper
import modules.ResetPasswordModule
import base.BaseBindingFragment
import base.ComponentProvider

class ResetPasswordFragment : BaseBindingFragment<FragmentResetPasswordBinding>(),
    ResetPasswordPresenter.ResetPasswordView {

    @Inject
    lateinit var resetPasswordPresenter: ResetPasswordPresenter

    /**
     * True selects the reset wording and false the update wording. It is overwritten in
     * onViewCreated before initViews reads it.
     */
    private var resetMode = true
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentResetPasswordBinding =
        { inflater, container, _ -> FragmentResetPasswordBinding.inflate(inflater, container, false) }

    /**
     * Built on first use, which is the inject call in onCreate. It needs the application component
     * to be reachable from this fragment.
     */
    private val component: ResetPasswordComponent by lazy {
        ResetPasswordComponent.builder()
            .applicationComponent(ComponentProvider.application(this).appComponent())
            .resetPasswordModule(ResetPasswordModule())
            .build()
    }

    private fun initViews() {
        binding?.apply {
            resetPasswordLabel.text =
                if (resetMode) getString(R.string.ftl_reset_your_password)
                else getString(R.string.ftl_update_your_password)

            resetPasswordSubTitle.text =
                if (resetMode) getString(R.string.ftl_reset_password_description)
                else getString(R.string.ftl_update_password_description)

            // On the keyboard's done action the form is validated first, so the button state is
            // current. It then submits only if validation enabled the button.
            confirmPasswordInput.setOnDoneAction {
                updateValidation()
                if (binding?.verifyButton?.isEnabled == true) submit()
            }
            newPasswordInput.let { newPasswordError.setPaddingTarget(it, it.paddingEnd) }
            confirmPasswordInput.let { confirmPasswordError.setPaddingTarget(it, it.paddingEnd) }
        }

        KeyboardHelper.register(this, listOf(
            binding?.currentPasswordInput,
            binding?.newPasswordInput,
            binding?.confirmPasswordInput
        ))
    }

    /**
     * Returns true only when all three fields are non-blank, and false when the binding is gone.
     */
    private fun isFieldsEmpty(): Boolean =
        binding?.run {
            !currentPasswordInput.text.isNullOrBlank() &&
                    !newPasswordInput.text.isNullOrBlank() &&
                    !confirmPasswordInput.text.isNullOrBlank()
        } ?: false

    private fun completeReset(success: Boolean) {
        setNavigationResult(TAG, success)
        dialogNavigator.resetState()
    }

    /**
     * Without per-user rules, the only check is a length of at least 6. With rules, each enabled
     * rule must also pass. For example, with passwordLength 8 and passwordUppercase on, "abcdefgh"
     * has enough length but fails for lack of an uppercase letter. If every rule is off and the
     * length is 0, any text passes.
     */
    private fun isPasswordValid(): Boolean {
        val pwd = binding?.newPasswordInput?.text ?: ""
        val rules = resetPasswordPresenter.user?.userSettings?.passwordRules
            ?: return pwd.length >= 6

        var valid = true

        if (rules.passwordLength > 0) {
            valid = valid && pwd.length >= rules.passwordLength
        }

        if (rules.passwordLowercase) {
            valid = valid && Regex("^(?=.*[a-z])").containsMatchIn(pwd)
        }

        if (rules.passwordUppercase) {
            valid = valid && Regex("^(?=.*[A-Z])").containsMatchIn(pwd)
        }

        if (rules.passwordNumbers) {
            valid = valid && Regex("^(?=.*[0-9])").containsMatchIn(pwd)
        }

        if (rules.passwordSymbols) {
            valid = valid && Regex("^(?=.*[!@#\$%^&*()\\-__+.])").containsMatchIn(pwd)
        }

        return valid
    }

    /**
     * submit checks this again, so a click on the button never relies on the button state alone.
     */
    private fun isFormValid(): Boolean = isFieldsEmpty() && passwordsMatch() && isPasswordValid()

    private fun passwordsMatch(): Boolean {
        val new = binding?.newPasswordInput?.text.toString()
        val confirm = binding?.confirmPasswordInput?.text.toString()
        return new == confirm
    }

    /**
     * Any pending WarningDialog result is removed first so an old one is not delivered. The
     * observer ignores the dialog's outcome.
     */
    private fun showWarning(@StringRes title: Int, message: String) {
        removeResult(this, WarningDialog.TAG)
        dialogNavigator.showDialog(
            getString(title), message,
            lifecycleOwner = viewLifecycleOwner,
            observer = { }
        )
    }

    /**
     * Sends all three raw field values to the presenter and takes no other action. The result
     * arrives later through the view callbacks.
     */
    private fun submit() {
        if (isFormValid()) {
            val current = binding?.currentPasswordInput?.text.toString()
            val new = binding?.newPasswordInput?.text.toString()
            val confirm = binding?.confirmPasswordInput?.text.toString()

            resetPasswordPresenter.resetPassword(current, new, confirm)
        }
    }

    private fun setClickListeners() {
        binding?.apply {
            verifyButton.setOnClickListener { submit() }
            buttonCancel.setOnClickListener { completeReset(false) }
            requirementsTipTextView.setOnClickListener { showPasswordRequirements() }
        }
    }

    private fun addTextWatchers() {
        binding?.apply {
            currentPasswordInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
                override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
                override fun afterTextChanged(s: Editable?) { updateValidation() }
            })
            newPasswordInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
                override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
                override fun afterTextChanged(s: Editable?) { updateValidation() }
            })
            confirmPasswordInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
                override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
                override fun afterTextChanged(s: Editable?) { updateValidation() }
            })
        }
    }

    /**
     * Lists one bullet line per enabled rule, matching the checks in isPasswordValid, including
     * the 6-character fallback when no rules are known. For example, rules with length 8 and
     * numbers on give exactly two lines.
     */
    private fun showPasswordRequirements() {
        val msg = StringBuilder()

        val rules = resetPasswordPresenter.user?.userSettings?.passwordRules
        if (rules == null) {
            msg.append(" • " + resources.getString(R.string.ftl_minimum_length_error, 6) + "\n")
        }
        else {
            if (rules.passwordLength > 0) {
                msg.append(
                    " • " +
                    resources.getString(R.string.ftl_minimum_length_error, rules.passwordLength) +
                    "\n"
                )
            }
            if (rules.passwordLowercase) {
                msg.append(
                    " • " +
                    resources.getString(R.string.require_lowercase_password) +
                    "\n"
                )
            }
            if (rules.passwordUppercase) {
                msg.append(
                    " • " +
                    resources.getString(R.string.require_uppercase_password) +
                    "\n"
                )
            }
            if (rules.passwordNumbers) {
                msg.append(
                    " • " +
                    resources.getString(R.string.require_number_password) +
                    "\n"
                )
            }
            if (rules.passwordSymbols) {
                msg.append(
                    " • " +
                    resources.getString(R.string.require_symbol_password) +
                    "\n"
                )
            }
        }
        showWarning(R.string.ftl_password_requirements, msg.toString())
    }

    /**
     * A blank new password clears its error and disables the button, then returns early, so the
     * confirm field keeps whatever state it had.
     */
    private fun updateValidation() {
        binding?.apply {
            if (newPasswordInput.text.isNullOrBlank()) {
                newPasswordError.text = null
                newPasswordInput.setNormalStyle()
                verifyButton.isEnabled = false
                return
            }

            val isSame = currentPasswordInput.text?.toString() ==
                    newPasswordInput.text.toString()

            // A new password equal to the current one counts as invalid even when it meets every
            // rule. It then gets its own error text.
            val validPwd = isPasswordValid() && !isSame

            if (validPwd) {
                newPasswordError.text = null
                newPasswordInput.setNormalStyle()
            } else {
                if (isSame) {
                    newPasswordError.text = getString(R.string.ftl_new_old_passwords_same)
                } else {
                    newPasswordError.text = getString(R.string.ftl_not_matching_requirements)
                }
                newPasswordInput.setErrorStyle()
            }

            if (confirmPasswordInput.text.isNullOrBlank()) {
                confirmPasswordError.text = null
                confirmPasswordInput.setNormalStyle()
                verifyButton.isEnabled = false
                return
            }

            val match = passwordsMatch()

            // The confirm field's error is updated only while the new password is valid. Otherwise
            // its previous text and style stay as they were.
            if (validPwd) {
                if (match) {
                    confirmPasswordError.text = null
                    confirmPasswordInput.setNormalStyle()
                } else {
                    confirmPasswordError.text = getString(R.string.ftl_not_matching_error)
                    confirmPasswordInput.setErrorStyle()
                }
            }

            // The button is enabled only when all fields are filled, the new password is valid and
            // differs from the current one, and the confirmation matches.
            verifyButton.isEnabled = isFieldsEmpty() && validPwd && match
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the presenter field is set before the base class
        // does its work.
        component.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing user argument is treated as a programming error and crashes the screen.
        val user: User = arguments?.getParcelable("user")
            ?: throw IllegalStateException("Missing User object")

        resetPasswordPresenter.attachView(this)
        resetPasswordPresenter.user = user
        // Bundle.getBoolean yields false for an absent key, so the default of true applies only
        // when there are no arguments at all. This value must be set before initViews, which picks
        // the labels from it.
        resetMode = arguments?.getBoolean("reset_mode") ?: true

        initViews()
        addTextWatchers()
        setClickListeners()
    }

    override fun onDestroyView() {
        KeyboardHelper.unregister(this)
        super.onDestroyView()
    }

    /**
     * Lets the presenter check that the fragment is still attached before calling back.
     */
    override fun ready(): Boolean = isAdded

    override fun resetPasswordCompleted() { completeReset(true) }

    /**
     * The dialog title follows the mode, and the message is the error converted to display text.
     */
    override fun resetPasswordError(errorMessage: ErrorMessage) {
        val title = if (resetMode) R.string.ftl_reset_your_password_error
                    else R.string.ftl_update_your_password_error
        showWarning(title, errorMessage.toDisplayMessage(requireContext()))
    }

    override fun notifyInvalidToken() { completeReset(false) }

    companion object {
        private val TAG = ResetPasswordFragment::class.java.name
        /**
         * Exposes the private TAG, which is also the key under which completeReset publishes its
         * result.
         */
        val tag: String get() = TAG
    }
}
