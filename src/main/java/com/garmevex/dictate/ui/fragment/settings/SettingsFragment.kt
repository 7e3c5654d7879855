/*
 * Shows the settings screen as a sectioned list and turns taps on its rows into presenter calls,
 * dialogs and navigation. Three injected presenters call back into this fragment through the view
 * interfaces it implements, and the settings presenter's show events end in buildSettingsList,
 * which rebuilds every row from the current user and string arrays. Each row carries its position
 * as the view tag. clickListener and switchListener turn that tag back into an action by shifting
 * it for rows hidden by the security pin, Intercom and dark-mode flags, so those shifts must match
 * the order in which buildSettingsList adds rows. Row taps are deferred 300 ms and guarded by
 * clickPending and loading, and presenter failures end in one retryable AlertDialog held in
 * dialog.
 */
package com.garmevex.dictate.ui.fragment.settings

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.SimpleItemAnimator
import com.garmevex.speech.write.R
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.utils.DevelopMode
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import com.garmevex.dictate.rules.domain.request.TOO_MANY_FAILED_ATTEMPTS
import com.garmevex.dictate.rules.presenter.ftl.ContactMailPresenter
import com.garmevex.dictate.rules.presenter.ftl.SignaturePresenter
import com.garmevex.dictate.rules.presenter.settings.SettingsPresenter
import com.garmevex.dictate.service.intercom.HmacManager
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.dialog.BaseBottomDialog
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog
import com.garmevex.dictate.ui.dialog.GroupDialog
import com.garmevex.dictate.ui.dialog.PriorityDialog
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.ResetPasswordFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment
import app.injectors.values as priorityValues
import app.ui.binding.FragmentSettingsBinding
import app.util.AnalyticsHelper
import app.util.AppInfo
import app.util.Callback
import app.util.compressBitmap
import app.util.UserSettingsQueries.isIntercomEnabled
import app.util.UserSettingsQueries.isNotSupportedOnDevice
import app.navigation.FtlNavigator
import app.navigation.removeResult
import app.di.settings.SettingsComponent
import app.di.settings.SettingsFragmentInjector
import app.rules.di.DocumentTypeModule
import app.rules.di.SettingsModule
import app.di2.NotificationModule
import app.settings.item.LogoutSettingItem
import app.settings.item.SectionHeaderSettingItem
import app.settings.item.SelectorSettingItem
import app.settings.item.SettingsRow
import app.settings.item.ToggleSettingItem
import app.settings.item.TwoLineSettingItem
import app.task.adapter.SettingsAdapter
import io.intercom.android.sdk.Intercom
import io.tpro.views.custom.StickyLayoutManagerWrapper
import app.ui.binding.EmptyStateBinding
import decoration.DividerDecoration
import storage.FileSizeHelper
import base.BaseBindingFragment
import base.ComponentProvider
import javax.inject.Inject

class SettingsFragment : BaseBindingFragment<FragmentSettingsBinding>(),
    SettingsPresenter.SettingsView,
    SignaturePresenter.SignatureView,
    ContactMailPresenter.ContactMailView,
    Callback {

    companion object {
        private val TAG = SettingsFragment::class.java.name

        fun getTag() = TAG
    }

    /**
     * Built on first access, which is the inject call at the start of onCreate; it joins the app
     * component from ComponentProvider with new document-type, settings and notification modules.
     */
    private val settingsComponent: SettingsFragmentInjector by lazy {
        SettingsComponent.builder()
            .appComponent(ComponentProvider.provide(this).appComponent)
            .documentTypeModule(DocumentTypeModule())
            .settingsModule(SettingsModule())
            .notificationModule(NotificationModule())
            .build()
    }

    /**
     * Reused buffer for View.getLocationOnScreen: index 0 gets x and index 1 gets y, and only the
     * y is passed on to the selector dialogs as the tapped row's screen position.
     */
    private val itemLocation: IntArray = IntArray(2)

    /**
     * Constant pair handed out by getAppInfo; it is not read from the installed package at
     * runtime.
     */
    private val appInfo: Pair<String, String> = Pair("1.17.3", "com.example.speech.write")

    @Inject
    lateinit var settingsPresenter: SettingsPresenter

    @Inject
    lateinit var signaturePresenter: SignaturePresenter

    @Inject
    lateinit var contactMailPresenter: ContactMailPresenter

    @Inject
    lateinit var settingsRouter: FtlNavigator

    /**
     * Bound over the same root view in onCreateView and cleared in onDestroyView, so every use
     * goes through a null-checked call.
     */
    private var emptyStateBinding: EmptyStateBinding? = null

    /**
     * Set through setAdapterLoading while logout runs; while true, clickListener drops every row
     * tap.
     */
    private var loading = false
    /**
     * True between a row tap and its delayed action, so a second tap within those 300 ms is
     * dropped.
     */
    private var clickPending = false
    /**
     * The single error dialog; showErrorDialog dismisses the previous one before replacing it, and
     * onDestroy dismisses whatever is left.
     */
    private var dialog: AlertDialog? = null
    /**
     * Cached once in onCreate; buildSettingsList reads it to decide on the Intercom row, while
     * both listeners query their Intercom flags anew on every tap.
     */
    private var intercomEnabled = false

    /**
     * Always inflates with attachToParent false, whatever value the caller passes.
     */
    override val bindingInflater: (inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) -> FragmentSettingsBinding
        get() = { inflater, container, _ ->
            FragmentSettingsBinding.inflate(inflater, container, false)
        }

    private val clickListener = View.OnClickListener { view ->
        if (loading) return@OnClickListener

        // Drops the tap while an earlier one is still waiting or while any BaseBottomDialog is in
        // the parent fragment manager, so one burst of taps cannot open two dialogs.
        if (clickPending ||
            parentFragmentManager.fragments.any { it is BaseBottomDialog<*> }) {
            return@OnClickListener
        }

        // Views without an Int tag are ignored.
        var pos = view.tag as? Int ?: return@OnClickListener

        // Without a loaded user and user settings the tap does nothing.
        val user1 = settingsPresenter.getUser() ?: return@OnClickListener
        user1.userSettings ?: return@OnClickListener

        // The pin rows count as hidden only when the user has no security pin and allowSecurityPin
        // is not true; this is the same test buildSettingsList uses before removeAt(3).
        var isSecurityPinFieldsVisible = true
        if (user1.securityPin == null && user1.userSettings?.allowSecurityPin != true) {
            isSecurityPinFieldsVisible = false
        }

        var isIntercomFieldVisible = true
        if (!isIntercomEnabled()) {
            isIntercomFieldVisible = false
        }

        // Rows after the intercom entry move up for a hidden intercom row and a hidden security pin row
        val hiddenRowsOffset =
            (if (isIntercomFieldVisible) 0 else 1) + (if (isSecurityPinFieldsVisible) 0 else 1)

        // Example: with visible true, a tag of 16 becomes 17 and a tag of 18 becomes 19, while
        // tags below 16 keep their number.
        val visible = !isNotSupportedOnDevice()
        if (visible && pos >= 16) {
            pos += 1
        }

        // With Intercom disabled, only a position of 15 moves to 16; this runs after the shift
        // above, so a tag of 15 with visible true still ends up as 16.
        if (!isIntercomEnabled()) {
            if (pos - 1 == 14) {
                pos += 1
            }
        }

        // Positions contained in priorityValues trigger no action.
        if (priorityValues.contains(pos)) {
            return@OnClickListener
        }
        // Fixed copy of the final position for the delayed lambda.
        val position4 = pos

        clickPending = true

        // If posting throws, the exception goes to LoggerDelegate.emitter when one is set, and the
        // tap has no effect.
        try {
            // The no-argument Handler posts to the calling thread's looper, here the main thread
            // that delivered the click; clickPending is reset first so later taps work even if the
            // fragment was detached in the meantime.
            Handler().postDelayed({
                clickPending = false
                if (!isAdded) return@postDelayed
                view.getLocationOnScreen(itemLocation)

                // Kotlin tests the branches from top to bottom and runs the first one whose value
                // equals position4. With every row shown, 14 opens Intercom, 19 the start screen
                // and 20 logs out; with the pin rows hidden, each pin-dependent branch value drops
                // by one, so 10 then means change password.
                when (position4) {
                    1 -> {
                        val priority = user1.priority
                        // A priority of -1 opens no dialog.
                        if (priority != -1) {
                            removeResult(this@SettingsFragment, PriorityDialog.TAG)
                            // Passes -1 and the row's y position; the picked value goes to
                            // updatePriority.
                            settingsRouter.showPriorityDialog(
                                -1, itemLocation[1], priority, this@SettingsFragment
                            ) {
                                settingsPresenter.updatePriority(it)
                            }
                        }
                    }
                    2 -> {
                        removeResult(this@SettingsFragment, GroupDialog.tagName)
                        settingsRouter.showGroupDialog(
                            -1, itemLocation[1], true, this@SettingsFragment
                        ) {
                            settingsPresenter.updateDefaultGroup(it)
                        }
                    }
                    3 -> {
                        // The dialog gets the user's current group id, or -1 when the user has no
                        // group.
                        val id = settingsPresenter.getUser()?.group?.id ?: -1
                        removeResult(this@SettingsFragment, DocumentTypeDialog.TAG)
                        settingsRouter.showDocumentTypeDialog(
                            -1,
                            itemLocation[1],
                            groupId = id,
                            passiveMode = true,
                            viewLifecycleOwner = this@SettingsFragment,
                        ) {
                            settingsPresenter.updateDocumentType(it)
                        }
                    }
                    5 -> {
                        settingsPresenter.toggleReceiveNotifications()
                    }
                    8 -> {
                        showContactMailFragment()
                    }
                    9 -> {
                        // Setup signature
                        showSignatureFragment()
                    }
                    10 - if (isSecurityPinFieldsVisible) 0 else 1 -> {
                        // Change Security Pin
                        showSecurityPinFragment()
                    }
                    11 - if (isSecurityPinFieldsVisible) 0 else 1 -> {
                        // Change Password
                        showResetPasswordFragment()
                    }
                    12 - if (isSecurityPinFieldsVisible) 0 else 1 -> {
                        showVerifyPhoneFragment()
                    }
                    13 - if (isSecurityPinFieldsVisible) 0 else 1 -> {
                        settingsRouter.showOnboarding()
                    }
                    19 - hiddenRowsOffset -> {
                        settingsRouter.showStartScreen()
                    }
                    14 - hiddenRowsOffset -> {
                        // Opens the messenger only when the user's own settings enable Intercom,
                        // after giving the client the user hash from HmacManager.getIntercomHmac.
                        if (user1.userSettings?.intercomEnabled == true) {
                            Intercom.client().apply {
                                setUserHash(HmacManager.getIntercomHmac(requireContext()))
                                displayMessenger()
                            }
                        }
                    }
                    20 - hiddenRowsOffset -> {
                        // Logout
                        logOutUser()
                    }
                }
            }, 300)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Handles toggle rows at once, without clickListener's delay or its clickPending and loading
     * checks, and compares the tag as it is, with no shifting.
     */
    private val switchListener = View.OnClickListener {
        val positionAfterSubstraction = it.tag as? Int ?: return@OnClickListener

        val user2 = settingsPresenter.getUser() ?: return@OnClickListener
        val settings = user2.userSettings ?: return@OnClickListener

        var isSecurityPinFieldsVisible = true
        if (user2.securityPin == null && user2.userSettings?.allowSecurityPin != true) {
            isSecurityPinFieldsVisible = false
        }

        var isIntercomFieldVisible = true
        if (!settings.intercomEnabled) {
            isIntercomFieldVisible = false
        }

        // Takes isNotSupportedOnDevice(), the same test buildSettingsList uses to insert the
        // dark-mode toggle.
        val isDarkModeSupported = isNotSupportedOnDevice()

        // Confirm-upload position: 17, minus 1 for each of pin hidden, Intercom hidden and a false
        // isDarkModeSupported. Dark mode position: 16 minus 1 each for pin hidden and Intercom
        // hidden. With everything shown they are 17 and 16.
        if (positionAfterSubstraction == 5) {
            settingsPresenter.toggleReceiveNotifications()

        } else if (positionAfterSubstraction ==
            17 - (if (!isSecurityPinFieldsVisible) 1 else 0) - (if (!isIntercomFieldVisible) 1 else 0) - (if (!isDarkModeSupported) 1 else 0)) {
            // Example: pin rows hidden, Intercom shown and isDarkModeSupported true give 17 - 1 -
            // 0 - 0 = 16 here and 16 - 1 - 0 = 15 for dark mode. Position 5 is tested first, so it
            // always toggles notifications.
            toggleConfirmUpload()

        } else if (positionAfterSubstraction ==
            16 - (if (!isSecurityPinFieldsVisible) 1 else 0) - (if (!isIntercomFieldVisible) 1 else 0)) {
            toggleDarkMode()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come before super.onCreate and every line below, since all of them use
        // the lateinit presenters and router; all three presenters attach this fragment as their
        // view, and only settingsPresenter is destroyed in onDestroy.
        settingsComponent.inject(this)
        super.onCreate(savedInstanceState)
        AnalyticsHelper.logScreenView(requireActivity(), "Settings screen")
        loadDarkModeFlag()
        settingsPresenter.attachView(this)
        signaturePresenter.attachView(this)
        contactMailPresenter.attachView(this)
        settingsRouter.setFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The base class returns the inflated root as a nullable View, and the empty-state views
        // are bound from that same root.
        return super.onCreateView(inflater, container, savedInstanceState).also {
            this.emptyStateBinding = EmptyStateBinding.bind(it!!)
        }
    }

    /**
     * These overrides hand values to the presenters: the app's storage size, the constant appInfo
     * pair, the push token (empty when there is none), whether the fragment is added, and the SDK
     * level as a string such as "33".
     */
    override fun estimateAppFileSize(): Long = FileSizeHelper.getAppFileSize(requireContext())

    override fun getAppInfo(): Pair<String, String> = appInfo

    override fun pushToken(): String = getToken()

    /**
     * showErrorDialog also checks this before it builds a dialog.
     */
    override fun ready(): Boolean = isAdded

    override fun systemVersion(): String = Build.VERSION.SDK_INT.toString()

    override fun onDestroy() {
        // Dismissing here keeps a dialog that is still shown from outliving its activity window.
        dialog?.dismiss()
        dialog = null
        settingsPresenter.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone, so the empty-state binding is dropped rather than kept.
        emptyStateBinding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        return when (item.itemId) {
            android.R.id.home -> {
                // Returns to the settings destination and resets dialogNavigator; true marks the
                // Up press as handled.
                popBackStackTo(TAG)
                dialogNavigator.resetState()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load passes false, while pull-to-refresh in setupRefresh passes true.
        settingsPresenter.loadSettings(false)
        // Without this call the fragment would not receive the Up item in onOptionsItemSelected.
        setHasOptionsMenu(true)
        setupToolbar()
        setupRefresh()
    }

    override fun onSignatureUpdateError(errorMessage: ErrorMessage) {
        // The dialog's try-again button calls signaturePresenter.retry.
        showErrorDialog(errorMessage, signaturePresenter::retry)
    }

    override fun onSignatureUpdateSaved() {
        showUpdateDone()
    }

    /**
     * Callback hook that goes back to the settings destination.
     */
    override fun onTrigger() {
        popBackStackTo(TAG)
    }

    override fun onUserContactMailSaved() {
        showUpdateDone()
        removeResult(this, WarningDialog.TAG)
        // Shows a confirmation that cannot be cancelled, with an empty observer, so closing it
        // triggers nothing further.
        dialogNavigator.showDialog(
            title = getString(R.string.contactEmail_dialog_confirmation_title),
            message = getString(R.string.contactEmail_dialog_confirmation_message),
            cancelable = false,
            lifecycleOwner = viewLifecycleOwner,
            observer = { })
    }

    override fun onUserContactMailSkipped() {

    }

    override fun onUserContactMailUpdateError(errorMessage: ErrorMessage) {
        showErrorDialog(errorMessage, contactMailPresenter::retry)
    }

    override fun showInvalidToken() {
        try {
            // Waits 300 ms and then, if the fragment is still added, opens the sign-in screen;
            // showUserLoadError does the same.
            Handler().postDelayed({
                if (isAdded) {
                    showSignInScreen()
                }
            }, 300)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun showLoading() {
        // Shows the error container with its progress bar and hides both the list and the
        // empty-state texts.
        binding?.containerErrorView?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.swipeRefreshLayout?.visibility = View.GONE
        emptyStateBinding?.emptyTitle?.visibility = View.GONE
        emptyStateBinding?.emptyMessage?.visibility = View.GONE
    }

    override fun showSettings() {
        hideRefreshing()
        // The visibility swap runs only when the list is hidden, but the rows are rebuilt on every
        // call, after any pull-to-refresh spinner is stopped.
        val isVisible = binding?.swipeRefreshLayout?.visibility == View.VISIBLE
        if (!isVisible) {
            binding?.swipeRefreshLayout?.visibility = View.VISIBLE
            binding?.containerErrorView?.visibility = View.GONE
            binding?.progressBar?.visibility = View.GONE
            emptyStateBinding?.emptyTitle?.visibility = View.GONE
            emptyStateBinding?.emptyMessage?.visibility = View.GONE
        }
        buildSettingsList()
    }

    override fun showSyncError() { /* do nothing */
    }

    /**
     * Any saved change rebuilds every row from the current user.
     */
    override fun showUpdateDone() = buildSettingsList()

    override fun showUserLoadError() {
        try {
            Handler().postDelayed({
                if (isAdded) {
                    showSignInScreen()
                }
            }, 300)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun showUserLogout() = showSignInScreen()

    override fun showUserLogoutError(errorMessage: ErrorMessage) {
        // Try again runs logOutUser once more, which sets loading again.
        showErrorDialog(errorMessage, ::logOutUser)
    }

    /**
     * Writes isRefreshing only while the spinner is running.
     */
    private fun hideRefreshing() = binding?.swipeRefreshLayout?.let {
        if (it.isRefreshing) {
            it.isRefreshing = false
        }
    }

    private fun logOutUser() {
        // Blocks row taps and sets the adapter's switch state before logout starts;
        // showErrorDialog resets both on failure.
        setAdapterLoading(true)
        settingsPresenter.logOutUser()
    }

    private fun showContactMailFragment() {
        val contactMail = settingsPresenter.getUser()?.userSettings?.contactEmailAddress
        // Each dialog launch first calls removeResult with that dialog's tag and then registers
        // its callback; here cancel maps to skip and submit maps to updateContactMail with the
        // entered address.
        removeResult(this, ContactMailFragment.TAG)
        settingsRouter.showContactMailFragment(
            contactMail,
            this
        ) {
            when (it) {
                is ContactMailFragment.Companion.ContactMailAction.CancelAction -> {
                    contactMailPresenter.skip()
                }
                is ContactMailFragment.Companion.ContactMailAction.EmailSubmitAction -> {
                    contactMailPresenter.updateContactMail(it.email)
                }
                else -> {}
            }
        }
    }

    private fun toggleConfirmUpload() {
        settingsPresenter.toggleConfirmUpload()
    }

    private fun toggleDarkMode() {
        // Acts only where isNotSupportedOnDevice() is true, which is the case in which the toggle
        // row exists.
        if (!isNotSupportedOnDevice()) {
            return
        }

        val pres = requireActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        // Example: a stored false writes true and sets MODE_NIGHT_YES, and a stored true writes
        // false and sets MODE_NIGHT_NO; apply saves the preference in the background.
        val darkThemeFlag = pres.getBoolean("forceDarkMode", false)

        pres.edit().putBoolean("forceDarkMode", !darkThemeFlag).apply()

        if (!darkThemeFlag) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    private fun setAdapterLoading(isLoading: Boolean) {
        // clickListener reads loading, and setSwitchState receives the same value.
        loading = isLoading
        (binding?.settingsRecyclerView?.adapter as? SettingsAdapter)?.setSwitchState(isLoading)
    }

    private fun showSignatureFragment() {
        removeResult(this, SignatureFragment.tag)
        // A null bitmap from the dialog means nothing is uploaded.
        settingsRouter.showSignatureDialog(this) { bitmap ->
            if (bitmap != null) {
                updateSignatureFromBitmap(bitmap)
            }
        }
    }

    private fun showSecurityPinFragment() {
        removeResult(this, RegisterSecurityPinFragment.TAG)
        // Passes isSecurityPinForced as isEmailRequired and isToUpdateSecurityPin as
        // isPhoneRequired; a true result shows the pin-removed message.
        dialogNavigator.observeResetPassword(
            isEmailRequired = settingsPresenter.isSecurityPinForced(),
            isPhoneRequired = settingsPresenter.isToUpdateSecurityPin(),
            viewLifecycleOwner = this
        ) { removed ->
            if (removed) {
                dialogNavigator.saveCredentials(title = getString(R.string.security_pin),
                    message = getString(R.string.your_pin_has_been_removed))
            }
        }
    }

    private fun showResetPasswordFragment() {
        // A null user from getUnmanagedUser, or one that fails isValid, opens nothing.
        val user = settingsPresenter.getUnmanagedUser()
        if (user == null || !user.isValid()) {
            return
        }

        removeResult(this, ResetPasswordFragment.tag)
        settingsRouter.showResetPasswordFragment(
            user,
            this
        ) {
            // Only a true result shows the password-updated message.
            if (it) {
                dialogNavigator.saveCredentials(title = getString(R.string.password_updated),
                    message = getString(R.string.password_updated_desc))
            }
        }
    }

    private fun showVerifyPhoneFragment() {
        val user = settingsPresenter.getUnmanagedUser()

        if (user == null || !user.isValid()) {
            return
        }

        removeResult(this, VerifyPhoneFragment.TAG)
        // The result is ignored.
        settingsRouter.showVerifyPhoneFragment(user, this) {
        }
    }

    private fun showSignInScreen() {
        dialogNavigator.showAuthFragment(clearStack = true, replace = true)
    }

    private fun loadDarkModeFlag() {
        // Caches the Intercom flag that buildSettingsList reads.
        this.intercomEnabled = isIntercomEnabled()
    }

    private fun buildSettingsList() {
        // No rows are built until a user is loaded.
        val user = settingsPresenter.getUser() ?: return

        // Headers use their array index as position, and fillItems places headers 0 to 3 in that
        // order.
        val headerList = resources.getStringArray(R.array.settings_header).mapIndexed { index, title ->
            SectionHeaderSettingItem(index, title)
        }

        val priorities = resources.getStringArray(R.array.priorities)
        // user.priority is one-based: 2 shows priorities[1], while 0, -1 or any value past the
        // array shows the select-priority prompt.
        val priority = user.priority.minus(1).let {
            if (it in 0..priorities.lastIndex) {
                priorities[it]
            } else {
                resources.getString(R.string.select_priority)
            }
        }

        // Index 0 is priority, 1 is the group and every later index is the document type; each row
        // gets its current value and a prompt string.
        val dictationList = resources.getStringArray(R.array.dictation_settings).mapIndexed { index, title ->
            when (index) {
                0 -> SelectorSettingItem(index, title, priority,
                    resources.getString(R.string.select_priority))
                1 -> SelectorSettingItem(index, title, user.group?.name,
                    resources.getString(R.string.select_group))
                else -> SelectorSettingItem(index, title, user.documentType?.title,
                    resources.getString(R.string.select_document_type))
            }
        }

        // Every notification row shows the same notifyPendingApproval flag.
        val notificationList = resources.getStringArray(R.array.notification_settings).mapIndexed { index, title ->
            val switchOn: Boolean =
                user.userSettings?.notifyPendingApproval == true
            ToggleSettingItem(index, title, switchOn)
        }

        val accountList = resources.getStringArray(R.array.my_account).mapIndexed { index, title ->
            when (index) {
                0 -> TwoLineSettingItem(
                    position = index, title = title, description = settingsPresenter.getUser()?.email ?: ""
                )
                1 -> TwoLineSettingItem(
                    index, title, when {
                        // Shows the contact address, or the configure label when the address is
                        // null or empty.
                        user.userSettings?.contactEmailAddress.isNullOrEmpty() -> resources.getString(
                            R.string.configure)
                        else -> user.userSettings!!.contactEmailAddress
                    }, sameColorEnabled = false
                )
                2, 3 -> TwoLineSettingItem(
                    index, title, resources.getString(R.string.configure), sameColorEnabled = false
                )
                // Rows 4 and 6 put the array text in the description and leave the title empty.
                4 -> TwoLineSettingItem(
                    position = index, title = "", description = title
                )
                5 -> TwoLineSettingItem(
                    position = index, title = title, when {
                        user.userSettings?.phoneNumber.isNullOrEmpty() -> resources.getString(
                            R.string.configure)
                        else -> user.userSettings!!.phoneNumber
                    }
                )
                6 -> {
                    TwoLineSettingItem(
                        position = index, title = "", description = title
                    )
                }
                else -> TwoLineSettingItem(
                    position = index, title = title
                )
            }
        }.toMutableList()

        if (user.securityPin == null && user.userSettings?.allowSecurityPin != true) {
            // Drops the item built from index 3 when the pin rows are hidden, which is the rule
            // the listeners follow when they shift positions.
            accountList.removeAt(3)
        }

        // When the dark-mode row is present, every app-setting row's position grows by one.
        val offset: Int = when {
            isNotSupportedOnDevice() -> 1
            else -> 0
        }

        val appSettingsList =
            resources.getStringArray(R.array.app_settings).mapIndexed { index, title ->
                when (index) {
                    0 -> TwoLineSettingItem(
                        position = index + offset, title = title, when {
                            // In develop mode the version text gets an extra suffix.
                            DevelopMode.instance.enabled -> "${
                                AppInfo.getAppVersionName(
                                    requireContext())
                            } - https://vendor.example"
                            else -> AppInfo.getAppVersionName(requireContext()) ?: ""
                        }
                    )
                    1 -> TwoLineSettingItem(
                        position = index + offset, title = "", description = title
                    )
                    else -> TwoLineSettingItem(
                        position = index + offset, title = title
                    )
                }
            }.toMutableList<SettingsRow>()

        if (intercomEnabled) {
            // Added after the other account rows, with position 2, only when the cached Intercom
            // flag is on.
            accountList.add(TwoLineSettingItem(2, title = "", resources.getString(R.string.intercom_text)))
        }

        var position = 0
        if (isNotSupportedOnDevice()) {
            val pres = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            val darkThemeFlag = pres.getBoolean("forceDarkMode", false)

            // Dark mode goes first when shown, with confirm-upload right after it, both ahead of
            // the array rows; the switch positions in switchListener follow from this order.
            appSettingsList.add(position, ToggleSettingItem(
                0, resources.getString(R.string.dark_mode), darkThemeFlag))
            position += 1
        }

        appSettingsList.add(position, ToggleSettingItem(
            0, resources.getString(R.string.confirm_send_upload), user.confirmUploadEnabled
        ))

        val logoutItem = LogoutSettingItem(0, resources.getString(R.string.logout))

        // Sets the final row order: each header followed by its section, then logout at the end.
        fun SettingsAdapter.fillItems() {
            addItem(headerList[0])
            dictationList.forEach { addItem(it) }
            addItem(headerList[1])
            notificationList.forEach { addItem(it) }
            addItem(headerList[2])
            accountList.forEach { addItem(it) }
            addItem(headerList[3])
            appSettingsList.forEach { addItem(it) }
            addItem(logoutItem)
        }

        val settingsAdapter = binding?.settingsRecyclerView?.adapter as? SettingsAdapter
        // Later builds refill the existing adapter in place, so the decoration and layout manager
        // below are set up only once and never stacked.
        if (settingsAdapter != null) {
            settingsAdapter.clear()
            settingsAdapter.fillItems()
            settingsAdapter.refreshAll()
            return
        }

        binding?.settingsRecyclerView?.setHasFixedSize(true)
        binding?.settingsRecyclerView?.addItemDecoration(DividerDecoration(
            requireContext(),
            R.drawable.recycler_view_settings_divider,
            resources.getDimensionPixelOffset(R.dimen.settings_divider_distance)
        ))

        val adapter = SettingsAdapter(clickListener, switchListener)
        // Stable ids must be turned on before the adapter is attached, because
        // RecyclerView.Adapter rejects the change once observers are registered.
        adapter.setHasStableIds(true)
        adapter.fillItems()
        binding?.settingsRecyclerView?.adapter = adapter
        binding?.settingsRecyclerView?.layoutManager = StickyLayoutManagerWrapper(requireContext(), adapter)
        (binding?.settingsRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun setupRefresh() {
        binding?.swipeRefreshLayout?.let {
            it.setColorSchemeResources(
                R.color.progressBarPrimary,
                R.color.colorAccentSecondary,
                R.color.colorAccentQuaternary
            )

            it.setOnRefreshListener {
                // Forces a reload; hideRefreshing in showSettings stops the spinner afterwards.
                settingsPresenter.loadSettings(true)
            }
        }
    }

    /**
     * The host must be an AppCompatActivity, or the cast throws; the Up arrow enabled here leads
     * to the home branch of onOptionsItemSelected.
     */
    private fun setupToolbar() = (requireActivity() as AppCompatActivity).let {
        it.setSupportActionBar(binding?.settingsToolbar)
        it.supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
    }

    private fun showErrorDialog(
        errorMessage: ErrorMessage,
        retry: () -> Unit,
    ) {
        // The dialog is built 1000 ms later, and only if ready() is still true at that point.
        try {
            Handler().postDelayed({
                if (!ready()) return@postDelayed

                val code = errorMessage.code
                // Example: TIMEOUT gives the connection_timeout text alone, IO_EXCEPTION gives
                // unknown_error formatted with the code, TOO_MANY_FAILED_ATTEMPTS shows
                // errorMessage.message as it is, and any other code shows its message with an
                // error_code line below it.
                val r = when (code) {
                    IO_EXCEPTION -> R.string.unknown_error
                    NO_INTERNET_CONNECTION -> R.string.internet_error
                    TIMEOUT -> R.string.connection_timeout
                    else -> errorMessage.code
                }

                val msg: String? = when (code) {
                    in IO_EXCEPTION..TIMEOUT -> when (code) {
                        IO_EXCEPTION -> resources.getString(r, code)
                        else -> resources.getString(r)
                    }
                    TOO_MANY_FAILED_ATTEMPTS -> errorMessage.message
                    else -> "${errorMessage.message}\n${
                        String.format(
                            resources.getString(R.string.error_code), errorMessage.code)
                    }"
                }
                // Re-enables taps that logOutUser blocked, then replaces any earlier dialog so
                // that only one is shown.
                setAdapterLoading(false)
                dialog?.dismiss()
                // The dialog cannot be cancelled, so the user must pick cancel or try again, and
                // only try again calls retry.
                dialog = AlertDialog.Builder(
                    requireContext(), R.style.AppDialog
                ).setTitle(R.string.error_happen).setMessage(msg)
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        dialog?.dismiss()
                        dialog = null
                    }.setPositiveButton(R.string.try_again) { _, _ ->
                        dialog?.dismiss()
                        dialog = null
                        retry()
                    }.setCancelable(false).show()
            }, 1000)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Compresses the bitmap to a file first, then hands that file to updateSignature.
     */
    private fun updateSignatureFromBitmap(signatureBitmap: Bitmap) =
        compressBitmap(signatureBitmap) { signatureFile ->
            signaturePresenter.updateSignature(signatureFile)
        }
}

/** The device's push token, which the host activity's TokenHolder keeps. */
private fun Fragment.getToken(): String = (activity as? HomeActivity)?.tokenHolder?.token2 ?: ""

/** Pops the screens opened above the settings screen, which [tag] names. */
private fun Fragment.popBackStackTo(tag: String) = findNavController().popBackStack(R.id.settingsFragment, false)
