/*
 * Screen for typing a security PIN twice and handing it to RegisterSecurityPinPresenter, or
 * deleting the stored one from a toolbar menu. onCreate injects the presenter from a lazily built
 * component and attaches this fragment as its view. onViewCreated reads the "forced" and
 * "update_mode" arguments, sets up the toolbar and title, and waits for the first layout before
 * installing the text watchers. The first PIN view unlocks the second once it is full; a full
 * second view either submits the matching PIN or clears both and shows a mismatch dialog. The
 * presenter reports completion through onSecurityPinUpdated, which publishes pinDeleted under TAG
 * and closes the screen.
 */
package com.garmevex.dictate.ui.fragment.settings

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import base.BaseBindingFragment
import base.componentHolder
import com.intercom.composer.R as ComposerR
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.presenter.settings.RegisterSecurityPinPresenter
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.speech.write.R
import app.di.settings.RegisterSecurityPinComponent
import app.util.AppVariant
import app.ui.binding.FragmentRegisterSecurityPinBinding
import javax.inject.Inject
import app.rules.di.RegisterSecurityPinModule
import app.navigation.removeResult
import app.ui.keyboard.hideKeyboardWhenFocusChangesOn
import app.ui.keyboard.hideKeyboardFromFragment
import app.ui.keyboard.focusAndShowKeyboard

class RegisterSecurityPinFragment : BaseBindingFragment<FragmentRegisterSecurityPinBinding>(),
        RegisterSecurityPinPresenter.RegisterSecurityPinView {
    companion object {
        /**
         * Key under which onSecurityPinUpdated publishes its navigation result.
         */
        val TAG: String = RegisterSecurityPinFragment::class.java.name
    }

    /**
     * Set from the "forced" argument; it hides the options menu, limits back navigation and
     * triggers the warning dialog.
     */
    private var forced = false
    private var updateMode = false
    /**
     * Becomes true only in deleteSecurityPin, so the published result tells whether the completed
     * operation was a deletion.
     */
    private var pinDeleted = false

    @Inject
    lateinit var registerSecurityPinPresenter: RegisterSecurityPinPresenter
    /**
     * Built on first access, which is the inject call in onCreate.
     */
    private val registerSecurityPinComponent by lazy {
        RegisterSecurityPinComponent.builder()
                .appComponent(componentHolder().appComponent)
                .registerSecurityPinModule(RegisterSecurityPinModule())
                .build()
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentRegisterSecurityPinBinding =
            FragmentBindingInflater

    /**
     * The view is treated as ready only while the fragment is attached.
     */
    override fun ready() = isAdded

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the presenter field is set before anything in
        // the base onCreate could reach it; attachView follows once the presenter exists.
        registerSecurityPinComponent.inject(this)

        super.onCreate(savedInstanceState)

        registerSecurityPinPresenter.attachView(this)
    }

    private fun setupPinWatchers() {
        focusAndShowKeyboard(binding?.firstPinView)

        hideKeyboardWhenFocusChangesOn(listOf(binding?.firstPinView, binding?.secondPinView))
        binding?.firstPinView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Compares typed length with the view's cell count. With 4 cells, typing the
                // fourth digit enables the second view at full opacity and moves focus to it;
                // deleting one digit disables it and dims it to 0.5 again.
                if (binding?.firstPinView?.length() == binding?.firstPinView?.itemCount) {
                    binding?.secondPinView?.isEnabled = true
                    binding?.secondPinView?.alpha = 1f
                    binding?.titleSecondPinView?.alpha = 1f
                    focusAndShowKeyboard(binding?.secondPinView)
                } else {
                    binding?.secondPinView?.isEnabled = false
                    binding?.secondPinView?.alpha = 0.5f
                    binding?.titleSecondPinView?.alpha = 0.5f
                }
            }
        })
        binding?.secondPinView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Acts only once every cell of the second view is filled. Both texts are trimmed
                // before comparing.
                if (binding?.secondPinView?.length() == binding?.secondPinView?.itemCount) {
                    val pin1 = binding?.firstPinView?.getText().toString().trim()
                    val pin2 = binding?.secondPinView?.getText().toString().trim()

                    if (pin1 == pin2) {
                        registerSecurityPinPresenter.updateSecurityPin(pin2)
                    } else {
                        // pinMismatch clears the first view, which re-enters the watcher above
                        // with length 0 and so disables the second view again.
                        pinMismatch()
                    }
                }
            }
        })
    }

    private fun setupToolbar() {
        // If the host is not an AppCompatActivity, the cast yields null and the whole toolbar
        // setup is skipped.
        val activity = requireActivity() as? AppCompatActivity
        activity?.setSupportActionBar(binding?.toolbar)
        activity?.supportActionBar?.let { actionBar ->
            with(actionBar) {
                val canNavigateBack = canNavigateBack()
                setDisplayHomeAsUpEnabled(canNavigateBack)
                setHomeButtonEnabled(canNavigateBack)
                setDisplayShowTitleEnabled(false)
            }
            // Runs only when a support action bar exists; must follow readArguments because it
            // reads forced.
            setHasOptionsMenu(!forced)
            // The white title and tinted up arrow are applied only when one of these two variants
            // has the value "speechWrite".
            if (arrayOf(AppVariant.BEACON, AppVariant.SPEECH_WRITE).map { it.value }
                    .contains("speechWrite")) {
                val color = ContextCompat.getColor(requireContext(), R.color.white)
                binding?.toolbarTitle?.setTextColor(color)
                val upArrow: Drawable? = ContextCompat.getDrawable(requireContext(), ComposerR.drawable.abc_ic_ab_back_material)
                upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
                actionBar.setHomeAsUpIndicator(upArrow)
            }
        }
    }

    private fun showSetPinTitle() {
        binding?.titleFirstPinView?.text = resources.getString(R.string.set_security_pin)
    }

    private fun showUpdatePinTitle() {
        binding?.titleFirstPinView?.text = resources.getString(R.string.update_security_pin)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The delete item's click is taken from its action view, so it bypasses
        // onOptionsItemSelected.
        if (hasExistingPin() && !forced) {
            inflater.inflate(R.menu.menu_register_security_pin, menu)
            menu.findItem(R.id.menuDeleteSecurityPin).actionView?.setOnClickListener {
                deleteSecurityPin()
            }
        }
    }

    override fun onDestroyView() {
        hideKeyboard()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up/home closes the screen through dialogNavigator and consumes the event; every other
        // item goes to the superclass.
        if (item.itemId == android.R.id.home) {
            dialogNavigator.close()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun deleteSecurityPin() {
        pinDeleted = true
        registerSecurityPinPresenter.deleteCurrentSecurityPin()
    }

    override fun onSecurityPinUpdated() {
        // Sends true after a deletion and false after a set or update.
        setNavigationResult(TAG, pinDeleted)
        dialogNavigator.close()
    }

    private fun hasExistingPin() = registerSecurityPinPresenter.hasPIN()

    private fun pinMismatch() {
        hideKeyboard()
        binding?.firstPinView?.setText("")
        binding?.secondPinView?.setText("")
        showPinMismatchDialog()
    }

    /**
     * readArguments must run first, since setupToolbar and the branches below read forced and
     * updateMode.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()

        setupToolbar()

        // The watchers are not installed here but on the first global layout of the first PIN
        // view.
        binding?.firstPinView?.let { pinView ->
            pinView.viewTreeObserver?.addOnGlobalLayoutListener(LayoutReadyListener(this, pinView, this))
        }

        // Update mode returns early, so the set-PIN title and the forced warning appear only
        // outside update mode.
        if (updateMode) {
            return showUpdatePinTitle()
        }

        showSetPinTitle()

        if (forced) {
            hideKeyboard()
            showFacilityPinWarning()
        }
    }

    private fun scheduleFocus() {
        try {
            // The no-argument Handler binds to the calling thread's Looper and throws if there is
            // none; that exception goes to LoggerDelegate.emitter if one is set. Focus is
            // requested 500 ms later.
            Handler().postDelayed({
                focusAndShowKeyboard(binding?.firstPinView)
            }, 500)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun showPinMismatchDialog() {
        // Any result stored under WarningDialog.TAG is removed before the dialog is shown.
        removeResult(this, WarningDialog.TAG)
        dialogNavigator.showDialog(getString(R.string.security_pin_error_title),
                getString(R.string.security_pin_error_description),
                R.string.cancel,
                lifecycleOwner = viewLifecycleOwner,
                observer = Observer<WarningDialog.Companion.Action> {
                    binding?.firstPinView?.setEnabled(true)
                    binding?.secondPinView?.setEnabled(false)
                    scheduleFocus()
                }
        )
    }

    private fun showFacilityPinWarning() {
        removeResult(this, WarningDialog.TAG)
        dialogNavigator.showDialog(resources.getString(R.string.facility_pin_warning_title),
                resources.getString(R.string.facility_pin_warning_description),
                R.string.ok,
                lifecycleOwner = viewLifecycleOwner,
                observer = Observer<WarningDialog.Companion.Action> {
                    scheduleFocus()
                })
    }

    /**
     * Back is allowed unless the screen is forced while dialogNavigator is loading; for example,
     * forced=true and isLoading=false still gives true.
     */
    private fun canNavigateBack() = !forced || !dialogNavigator.isLoading

    // Sets up the PIN watchers once the first PIN view has been laid out, then unregisters itself.
    private class LayoutReadyListener(val fragment: Fragment, val view: View, val registerSecurityPinFragment: RegisterSecurityPinFragment) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * If the fragment is not yet added, the listener stays registered and tries again on the
         * next layout. After one successful setup it removes itself, so the watchers are installed
         * only once.
         */
        override fun onGlobalLayout() {
            if (!fragment.isAdded) return
            registerSecurityPinFragment.setupPinWatchers()
            view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    }

    private fun readArguments() {
        // With null arguments both flags keep their false defaults; a missing key also reads as
        // false.
        arguments?.run {
            forced = getBoolean("forced")
            updateMode = getBoolean("update_mode")
        }
    }
}

private fun Fragment.hideKeyboard() = hideKeyboardFromFragment
