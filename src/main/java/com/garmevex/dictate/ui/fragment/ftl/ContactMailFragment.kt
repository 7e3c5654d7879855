/*
 * Collects an e-mail address from the user, reports the outcome as a ContactMailAction through
 * sendResult under TAG, and then navigates back. The "fromSettings" argument chooses between two
 * forms of the screen: one has a toolbar, up navigation and a save label, and the other has no
 * toolbar but offers skip and not-ask-again options. Click listeners, text watchers and the
 * keyboard are attached only after a 500 ms delay. validateEmail drives both the inline error and
 * whether the save button is enabled.
 */
package com.garmevex.dictate.ui.fragment.ftl

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.speech.write.R
import app.ui.binding.ContactMailFragmentBinding
import app.ui.edittext.setEnterClickTarget
import app.ui.keyboard.KeyboardHelper
import base.BaseBindingFragment
import java.io.Serializable

class ContactMailFragment : BaseBindingFragment<ContactMailFragmentBinding>() {

    companion object {
        val TAG = ContactMailFragment::class.java.name

        /**
         * These are the results this screen can send: the entered text on save, CancelAction from
         * the not-ask-again text, and DoneAction from the skip button.
         */
        sealed class ContactMailAction : Serializable {
            class EmailSubmitAction(val email: String) : ContactMailAction()
            object CancelAction : ContactMailAction()
            object DoneAction : ContactMailAction()
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ContactMailFragmentBinding =
        ContactMailInflater::inflate

    /**
     * The options menu is turned on only when the screen is opened from settings, because only
     * then does the up arrow exist for onOptionsItemSelected to handle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFromSettings())
            setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        KeyboardHelper.hideKeyboard(this)
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The up arrow navigates back without sending any result, and the event is reported as
            // consumed.
            android.R.id.home -> {
                navigator().navigateBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefillEmail()
        updateSaveButtonText()

        if (isFromSettings()) {
            setupToolbar()
            binding?.notAskAgainText?.visibility = View.GONE
            binding?.skipButton?.visibility = View.GONE
        } else
            binding?.toolbar?.visibility = View.GONE

        // Nothing is clickable or watched for the first 500 ms. The isAdded check skips the setup
        // if the fragment was removed while the post was pending.
        try {
            Handler()
                .postDelayed({
                    if (isAdded) {
                        bindClickListeners()
                        addTextWatchers()
                        KeyboardHelper.showKeyboard(this, binding?.emailEditText)
                    }
                }, 500L)

        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun updateSaveButtonText() {
        // Only settings mode relabels the button, and any other mode keeps the layout's own text.
        // The text watcher calls this again on every edit, which repeats the same assignment.
        if (isFromSettings()) binding?.saveButton?.setText(R.string.save)
    }

    private fun prefillEmail() {
        val args = arguments
        if (args != null && isAdded) {
            val email = args.getString("contact_mail_address", "")
            // A missing or empty "contact_mail_address" leaves the field empty and the save button
            // in its layout state. A prefilled value is validated at once, so an invalid one shows
            // the error immediately.
            if (email.isEmpty()) return
            binding?.emailEditText?.setText(email)
            binding?.saveButton?.isEnabled = validateEmail()
        }
    }

    private fun setupToolbar() {
        val activity = activity as? AppCompatActivity ?: return
        activity.setSupportActionBar(binding?.toolbar)
        val actionBar: ActionBar = activity.supportActionBar ?: return
        if (isFromSettings()) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        actionBar.setDisplayShowTitleEnabled(false)
    }

    /**
     * Missing arguments and a missing key both count as false.
     */
    private fun isFromSettings(): Boolean = arguments?.getBoolean("fromSettings") ?: false

    private fun bindClickListeners() {
        binding
            ?.notAskAgainText
            ?.setOnClickListener {
                sendResult(TAG, ContactMailAction.CancelAction)
                navigator().navigateBack()
            }
        binding
            ?.skipButton
            ?.setOnClickListener {
                sendResult(TAG, ContactMailAction.DoneAction)
                navigator().navigateBack()
            }

        binding
            ?.saveButton
            ?.setOnClickListener {
                // The text is validated again on click, so invalid text shows the error and sends
                // nothing.
                if (!validateEmail()) return@setOnClickListener
                val email = binding?.emailEditText?.text.toString()
                sendResult(TAG, ContactMailAction.EmailSubmitAction(email))
                navigator().navigateBack()
            }
    }

    private fun addTextWatchers() {
        binding?.emailInputLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validation runs on every keystroke, so the error and the save button's enabled
                // state follow the current text.
                binding?.saveButton?.isEnabled = validateEmail()
            }
        })

        binding?.emailEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveButtonText()
            }
        })
        binding?.emailEditText?.let { it.setEnterClickTarget(binding?.saveButton) }
    }

    /**
     * Null or empty text fails before the pattern is checked. For example, "abc" fails
     * Patterns.EMAIL_ADDRESS, so the error is set and false is returned. A matching address clears
     * the error and turns off the error slot.
     */
    private fun validateEmail(): Boolean {
        val layout = binding?.emailInputLayout
        val error = String.format(resources.getString(R.string.invalid_email))
        val text = layout?.editText?.text?.toString()

        return if (!text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            layout?.error = null
            layout?.isErrorEnabled = false
            true
        } else {
            layout?.isErrorEnabled = true
            layout?.error = error
            false
        }
    }
}
