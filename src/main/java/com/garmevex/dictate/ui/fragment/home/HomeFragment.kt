/*
 * Runs the home screen: a tab pager of child pages, a nested recorder navigation host, toolbar
 * buttons and the first-time login dialogs for phone number, contact email and signature.
 * onViewCreated restores saved fields, wires the buttons, then pulls the HomeViewState from the
 * activity. applyViewState starts any pending login dialogs, rebuilds the pager adapter when the
 * enabled tabs change, picks the page and finally points the recorder host at a recording. The
 * fragment also receives tab count and event callbacks and passes them on to every child fragment
 * that implements the matching interface. Pager position, tab counts, showcase flag and started
 * login steps are kept in the saved-state bundle so they survive recreation.
 */
package com.garmevex.dictate.ui.fragment.home

import app.ui.tabs.TabsAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import io.tpro.views.addListener
import base.BaseBindingFragment
import app.callback.ChildEventListener
import app.callback.ChildRefreshable
import app.callback.ChildTabListener
import app.callback.HomeCallback
import app.callback.TabCallback
import app.callback.TasksInterface
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.event.FirstTimeLoginProcedure
import com.garmevex.dictate.rules.domain.model.event.FirstTimeLoginProcedure.CONTACT_EMAIL
import com.garmevex.dictate.rules.domain.model.event.FirstTimeLoginProcedure.PHONE_NUMBER
import com.garmevex.dictate.rules.domain.model.event.FirstTimeLoginProcedure.SIGNATURE
import com.garmevex.dictate.rules.domain.model.event.parseFTL
import com.garmevex.dictate.rules.helper.HomeViewState
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.speech.write.R
import common.HomeViewStateProvider
import app.ui.binding.HomeFragmentBinding
import app.navigation.removeResult
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import app.util.UserSettingsQueries
import app.util.AppVariant
import app.util.compressBitmap

/**
 * Implements the child-facing interfaces itself so that host callbacks can be fanned out to every
 * page held by childFragmentManager.
 */
class HomeFragment : BaseBindingFragment<HomeFragmentBinding>(),
    TabCallback,
    ChildTabListener,
    ChildEventListener {

    companion object

    // home activity interface
    private var hostListener: HomeCallback? = null
    /**
     * Assigned in onAttach only when the attaching context implements TasksInterface; otherwise
     * stays null.
     */
    private var secondaryListener: TasksInterface? = null
    /**
     * Cached once found by findLogoView, so the identifier lookup runs at most until a view is
     * found.
     */
    private var logoView: ImageView? = null
    /**
     * True once the task history showcase counts as handled; it decides in refreshTaskButton
     * whether the button and showcase are set up, and it is written to the saved-state bundle.
     */
    private var showcaseShown: Boolean = false
    /**
     * Last approval count reported through updateApprovalCount, or null before any report; it
     * supplies the tab title and the ball animation count when the adapter is rebuilt.
     */
    private var savedApprovalCount: Int? = null
    /**
     * Last draft count reported through updateDraftCount, or null before any report;
     * buildTabTitles uses it for the first tab title.
     */
    private var savedDraftCount: Int? = null

    // fields to keep track of user state.
    private var viewPagerPosition = -1
    /**
     * Login procedures already started or suppressed in this fragment; a procedure listed here is
     * never requested again until resetChildFragments clears the list.
     */
    private val firstTimeProcedures = mutableListOf<FirstTimeLoginProcedure>()

    /**
     * The attach flag passed in is ignored and the binding always inflates with attachToParent
     * false.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> HomeFragmentBinding =
        { inflater, group, _ -> HomeFragmentBinding.inflate(inflater, group, false) }

    private fun setupClickListeners() {
        binding?.configButton?.setOnClickListener(::onSettingsClick)

        binding?.toolbarBinding?.taskHistoryButton
            ?.setOnClickListener(::openRightMenu)

        setupSecondaryButton()
        setupRefreshButton()
    }

    private fun onSettingsClick(view: View) {
        val list = getActivity() as? HomeActivity
        list?.openSettings()
    }

    private fun openRightMenu(view: View) {
        val list = getActivity() as? HomeActivity
        list?.openTaskHistory()
    }

    /**
     * Navigate to the recorder screen.
     * @param uuid the unique identifier of the recording task passed to the recorder
     */
    fun navigateToRecorder(uuid: String? = null) {
        // Only a NavHostFragment registered under navHostRecorder counts; a missing or differently
        // typed fragment is reported through LoggerDelegate and nothing navigates.
        val thisChild = childFragmentManager.findFragmentById(R.id.navHostRecorder)?.let { it as? NavHostFragment }

        if (thisChild == null) {
            LoggerDelegate.emitter?.invoke(IllegalStateException("navHostFragment not found"))
        } else {
            // fetch the nav controller of the nested nav host
            val navController = thisChild.findNavController()

            // no need to navigate again if we're displaying the same recording
            thisChild.childFragmentManager.primaryNavigationFragment.let { currentVisibleFragment ->
                when (currentVisibleFragment) {
                    is RecorderFragment -> if (currentVisibleFragment.uuid == uuid) return
                    else -> Unit
                }
            }

            // Null when the user or its settings are missing; setGraph then starts the recorder
            // graph without arguments.
            val args = buildRecorderArguments(uuid)

            // Resetting the graph replaces the whole recorder back stack, which is why the
            // same-uuid check above returns early instead of reloading a recording already on
            // screen.
            navController.setGraph(R.xml.nav_recorder_tablet, args)

            // Gives the new controller to dialogNavigator; onDestroyView passes null again once
            // the view is gone.
            dialogNavigator.bindNavController(navController)
        }
    }


    private fun refreshTaskButton(shown: Boolean) {
        showcaseShown = shown
        // With attachments enabled and the showcase not yet handled, the button is made visible
        // and slid back to its resting place together with the logo.
        if (UserSettingsQueries.isTaskAttachmentsEnabled() && !showcaseShown) {
            // show the button unless it is already visible in place
            if (!(binding?.toolbarBinding?.taskHistoryButton?.visibility == View.VISIBLE
                    && binding?.toolbarBinding?.taskHistoryButton?.translationX == 0f)) {
                binding?.toolbarBinding?.taskHistoryButton?.visibility = View.VISIBLE
                binding?.toolbarBinding?.taskHistoryButton?.translationX = 0f
                findLogoView()
                logoView?.translationX = 0f
            }
            // Waits 750 * 2 = 1500 ms before the showcase, and showTaskHistoryShowcase checks the
            // fragment state again at that point.
            binding?.toolbarBinding?.taskHistoryButton?.postDelayed({ showTaskHistoryShowcase() }, 750 * 2L)
        } else {
            //taskHistoryButton will be hidden for Dictate & STAT
            val enabledVariants = listOf(AppVariant.DICTATE, AppVariant.STAT)
            // Hides through a posted call when either variant's value equals "speechWrite";
            // otherwise hides now and refreshes the logo lookup on the next frame.
            if (enabledVariants.map { it.value }.contains("speechWrite")) {
                binding?.toolbarBinding?.taskHistoryButton?.post { hideTaskButton() }
            } else {
                binding?.toolbarBinding?.taskHistoryButton?.visibility = View.GONE
                binding?.toolbarBinding?.taskHistoryButton?.post { refreshLogoView() }
            }
        }
    }

    private fun showTaskHistoryShowcase() {
        // Every check below returns silently, so the showcase appears only when the fragment is
        // attached, a user is known, the button is in a layout and the home destination is
        // current.
        val activity = activity ?: return
        if (!isAdded) {
            return
        }
        val prefs = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE)
        // A non-zero stored status under this fixed key in the showcase preferences file stops the
        // showcase before any user lookup.
        if (prefs.getInt("status_taskHistoryButtonShowcase_0", 0) != 0) {
            return  // already shown
        }

        val presenter = (getActivity() as? HomeActivity)?.homePresenter ?: return
        val user = presenter.user ?: return
        // the showcase is shown once per user
        val showcaseTag = "taskHistoryButtonShowcase_${user.id}"

        // The showcase needs a target that is placed in the view tree, so a button without a
        // parent is skipped.
        if (binding?.toolbarBinding?.taskHistoryButton?.parent == null) {
            return
        }

        // check if still on home screen
        val currentLocation = findNavController().currentDestination ?: return
        if (currentLocation.id != R.id.homeFragment) {
            // don't show if on sub screen (e.g: recorder)
            return
        }

        // singleUse with the per-user tag lets the showcase library record dismissal so the same
        // user does not see it again.
        MaterialShowcaseView.Builder(activity)
            .setTarget(binding?.toolbarBinding?.taskHistoryButton)
            .setMaskColour(ContextCompat.getColor(activity, R.color.showcaseDim))
            .renderOverNavigationBar()
            .setDismissText(R.string.got_it)
            .setContentText(R.string.task_history_message)
            .setTargetTouchable(true)
            .singleUse(showcaseTag)
            .show()
    }

    private fun hideTaskButton() {
        if (!isAdded) return
        binding?.toolbarBinding?.taskHistoryButton?.visibility = View.GONE
    }

    private fun refreshLogoView() {
        if (!isAdded) return
        findLogoView()
    }

    /**
     * Sets up the home screen from a HomeViewState: it queues and starts login dialogs, rebuilds
     * or keeps the tab adapter, chooses the page, updates the approval ball and opens the
     * recorder. With viewNeedsReset false all three procedures are first marked as done, so
     * dialogs start only on a call with viewNeedsReset true and an empty record, for example after
     * resetChildFragments.
     */
    @SuppressLint("PrivateResource")
    fun applyViewState(
        state: HomeViewState,
        viewNeedsReset: Boolean
    ) {
        // keep all home pages in memory
        binding?.viewPager?.offscreenPageLimit = 3

        // Marking the procedures here means none of the state's requests below can be added to the
        // run list on this call.
        if (!viewNeedsReset) {
            firstTimeProcedures.add(PHONE_NUMBER)
            firstTimeProcedures.add(CONTACT_EMAIL)
            firstTimeProcedures.add(SIGNATURE)
        }

        val procedures = mutableListOf<FirstTimeLoginProcedure>()
        // Keeps the fixed order phone, email, signature; a requested step is dropped when it is
        // already in firstTimeProcedures.
        state.takeIf { it.requestPhoneNumber }?.let { if (PHONE_NUMBER !in firstTimeProcedures) procedures.add(PHONE_NUMBER) }
        state.takeIf { it.requestContactEmail }?.let { if (CONTACT_EMAIL !in firstTimeProcedures) procedures.add(CONTACT_EMAIL) }
        state.takeIf { it.requestSignature }?.let { if (SIGNATURE !in firstTimeProcedures) procedures.add(SIGNATURE) }

        // Dialogs start only when nothing has been recorded yet, so a second applyViewState call
        // cannot start the same dialogs twice.
        if (firstTimeProcedures.isEmpty())
            handleFirstTimeProcedures(procedures, state)

        // keep the current adapter if it matches the enabled tabs,
        // otherwise remove its child fragments before replacing it
        (binding?.viewPager?.adapter as? TabsAdapter)?.let { currentAdapter ->
            try {
                // An adapter matching both flags returns from the whole method, so tab linking,
                // page selection, the ball update and recorder navigation are skipped on that
                // call.
                if (currentAdapter.matches(state.draftEnabled, state.approvalEnabled)) return
                // grab a transaction to batch our request
                val transaction = childFragmentManager.beginTransaction()

                // add removal requests to the transaction
                childFragmentManager.fragments.toList().forEach { child ->
                    (child as? BaseBindingFragment<*>)?.let { transaction.remove(it) }
                }

                // commit transaction and immediately wait for execution to finish
                transaction.commit()
                // Runs the removals synchronously so the old page fragments are gone before the
                // new adapter is set below.
                childFragmentManager.executePendingTransactions()

            } catch (e: Exception) {
                // A failure while removing pages is only logged; the new adapter is still
                // installed.
                LoggerDelegate.emitter?.invoke(e)
            }
        }

        // Titles come from buildTabTitles, so counts reported before a rebuild still show on the
        // new tabs.
        binding?.viewPager?.adapter = TabsAdapter(
            childFragmentManager,
            state.draftEnabled,
            state.approvalEnabled,
            buildTabTitles()
        )

        // link the tab layout to the view pager
        binding?.toolbarBinding?.tabLayout?.setupWithViewPager(binding?.viewPager, true)

        // set the view pagerPosition number
        if (state.draftEnabled && viewPagerPosition == -1
            && (binding?.viewPager?.adapter as TabsAdapter).count > 1) {
            // without a restored position and with drafts enabled, open on the second page
            binding?.viewPager?.currentItem = 1
        } else {
            // viewPagerPosition is -1 unless restoreViewState found a saved page, so this branch
            // also runs with -1 when drafts are off or only one page exists.
            binding?.viewPager?.currentItem = viewPagerPosition
        }

        // A count stored from an earlier updateApprovalCount call wins over the count carried in
        // the state.
        updateBallAnimation(state.draftEnabled, state.approvalEnabled, savedApprovalCount ?: state.approvalCount)

        // isNavigating is defined outside this method; when it is false the recorder opens with no
        // uuid.
        if (!isNavigating()) {
            navigateToRecorder()
        }
    }

    private fun applyActivityViewState() {
        // Does nothing when the activity is not a HomeViewStateProvider or has no state yet.
        val homeViewStateProvider = activity as? HomeViewStateProvider ?: return
        val state = homeViewStateProvider.homeViewState ?: return
        applyViewState(state, false)

        // applyViewState has already made this check and navigation, so this runs
        // navigateToRecorder again only when navigation has not begun since.
        if (!isNavigating()) {
            navigateToRecorder()
        }
    }

    /**
     * Build the argument bundle to pass to the recorder fragment
     * @return the argument bundle containing the uuid and the user settings, or null if there are no user settings
     */
    private fun buildRecorderArguments(uuid: String?) : Bundle? {
        // Returns null when the activity, presenter, user or user settings is missing; the uuid
        // may be null and is stored as such.
        val activity = getActivity() as? HomeActivity
        val presenter = activity?.homePresenter
        val user = presenter?.user ?: return null
        return user.userSettings?.let {
            Bundle().apply {
                putString("uuid", uuid)
                putBoolean("draftEnabled", it.draftEnabled)
                putBoolean("medicalMode", it.isMedicalMode)
                putBoolean("qrCodeEnabled", it.qrCodeEnabled)
                // This flag comes from the user object itself, while the other flags come from its
                // settings.
                putBoolean("confirmUploadEnabled", user.confirmUploadEnabled)
            }
        }
    }

    /***
     * get the tab title showing the count
     * @return the draft or approval tab label with the count, or null if the count is not positive
     */
    private fun formatTabTitle(count: Int, isDraft: Boolean): String? =
        when {
            // For example a count of 0 or -3 gives null, and the callers then fall back to the
            // default title from home_tab_bar.
            count <= 0 -> null // check if count is valid
            isDraft -> resources.getString(R.string.draft_tab, count)
            else -> resources.getString(R.string.approval_tab, count)
        }

    /**
     * Starts from the resource titles and replaces index 0 with the draft count title and index 2
     * with the approval count title; counts that are null or not positive keep the default text.
     */
    private fun buildTabTitles(): Array<String?> =
        resources.getStringArray(R.array.home_tab_bar).apply {
            savedApprovalCount?.takeIf { it > 0 }?.let { set(2, formatTabTitle(it, false)) }
            savedDraftCount?.takeIf { it > 0 }?.let { set(0, formatTabTitle(it, true)) }
        }

    /**
     * Move to the next tab in the ViewPager
     */
    private fun moveToNextPage() {
        // Without a binding or adapter there is no page to move to.
        val viewPager = binding?.viewPager ?: return

        val homeViewPagerAdapter = viewPager.adapter ?: return

        // go to next page
        val nextPage = viewPager.currentItem + 1
        // The page index is compared against the adapter count before the animated move.
        if (nextPage <= homeViewPagerAdapter.count) {
            viewPager.setCurrentItem(nextPage, true)
        }
    }



    /**
     * Start the [procedures] in order. The phone number and contact mail steps
     * continue with the remaining procedures once they have a result.
     */
    private fun handleFirstTimeProcedures(
        procedures: List<FirstTimeLoginProcedure>,
        state: HomeViewState
    ) {
        // Each step is recorded in firstTimeProcedures as it starts. Phone and email return after
        // attaching their observer, so later steps wait until the result handler calls again
        // without that step. Signature does not return, so the loop goes on. For example
        // [PHONE_NUMBER, SIGNATURE] first shows only the phone dialog, and once its result arrives
        // the call repeats with [SIGNATURE].
        for (ftl in procedures) {

            // signal as started
            when (ftl) {
                PHONE_NUMBER -> {
                    firstTimeProcedures += PHONE_NUMBER

                    // Any result left under the verify-phone tag is removed before the observer is
                    // attached.
                    removeResult(this, VerifyPhoneFragment.TAG)
                    dialogNavigator.observeVerifyPhone(state.user, this) {
                        onPhoneVerificationResult(procedures, state, it)
                    }
                    return
                }
                CONTACT_EMAIL -> {
                    firstTimeProcedures += CONTACT_EMAIL

                    removeResult(this, ContactMailFragment.TAG)
                    dialogNavigator.observeContactMail(this) {
                        onContactMailResult(procedures, state, it)
                    }
                    return
                }
                SIGNATURE -> {
                    firstTimeProcedures += SIGNATURE

                    // Any result left under the signature example tag is removed before its
                    // observer is attached.
                    removeResult(this, SignatureExampleFragment.getTag())
                    dialogNavigator.observeSignatureExample(state.user, this) {
                        onSignatureResult(it)
                    }
                }
                else -> Unit
            }
        }
    }

    private fun onContactMailResult(
        procedures: List<FirstTimeLoginProcedure>,
        state: HomeViewState,
        result: ContactMailFragment.Companion.ContactMailAction
    ) {
        // The presenter may be null when the activity is not a HomeActivity; the result is then
        // dropped, but the remaining steps still run.
        val presenter = (activity as? HomeActivity)?.contactMailPresenter
        when (result) {
            is ContactMailFragment.Companion.ContactMailAction.EmailSubmitAction -> presenter?.updateContactMail(result.email)
            is ContactMailFragment.Companion.ContactMailAction.CancelAction -> presenter?.skip()
            else -> Unit
        }
        // Removing CONTACT_EMAIL before calling back keeps the same step from being started again.
        val modified = procedures.filter { it != CONTACT_EMAIL }
        handleFirstTimeProcedures(modified, state)
    }

    private fun onSignatureResult(result: SignatureExampleFragment.Companion.SignatureState) {
        // Any state other than Completed ends here, so no signature image is requested.
        if (result !is SignatureExampleFragment.Companion.SignatureState.Completed) return

        try {
            // Handler() without a looper binds to the calling thread's looper, and the 500 ms
            // delay runs the next dialog setup after this result has been handled.
            Handler().postDelayed({
                removeResult(this@HomeFragment, SignatureFragment.tag)

                dialogNavigator.observeSignatureImage(this@HomeFragment) {
                    val presenter = (activity as? HomeActivity)?.signaturePresenter
                    // A null bitmap is ignored; otherwise the bitmap is compressed to a file and
                    // that file is handed to the signature presenter.
                    it?.let { bitmap -> compressBitmap(bitmap) { file -> presenter?.updateSignature(file) } }
                }
            }, 500)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun onPhoneVerificationResult(
        procedures: List<FirstTimeLoginProcedure>,
        state: HomeViewState,
        result: VerifyPhoneFragment.Companion.Result
    ) {
        // The verification result is not inspected, so success and failure both move on to the
        // remaining steps.
        val modified = procedures.filter { it != PHONE_NUMBER }
        handleFirstTimeProcedures(modified, state)
    }

    private fun setupSecondaryButton() {

        // isPinRequired is defined outside this class; when it is true the fab gets no click
        // listener.
        if (!isPinRequired) {
            binding?.fabButton?.setOnClickListener(::onSecondaryButtonClicked)
        }
    }

    private fun onSecondaryButtonClicked(
        view: View
    ) = (activity as? HomeActivity)?.scanMultiChannel()

    private fun setupRefreshButton() {
        binding?.refreshButton?.setOnClickListener(::onRefreshClicked)
    }

    private fun onRefreshClicked(view: View) {
        // Clicks are ignored while the host reports a sync in progress.
        if (hostListener?.isSyncing == true) return

        childFragmentManager.fragments.forEach { child ->
            (child as? ChildRefreshable)?.refresh()
        }

        // spin the refresh button and keep it disabled until the animation ends
        binding?.refreshButton?.apply {

            // The button stays disabled for the spin, so repeated taps cannot refresh again until
            // the animation ends.
            isEnabled = false

            rotation = 0f
            // Resetting rotation to 0 first makes every click spin a full turn to -360 degrees
            // over 500 ms.
            val rotateAnimator = animate().rotationBy(0f).rotation(-360f).setDuration(500)
            // The end listener re-enables the button only if the fragment is still added.
            rotateAnimator.addListener({ if (isAdded) isEnabled = true }).start()
        }

        // set user to have interacted with app
        hostListener?.setUserInteracted(true)
    }

    /**
     * Each listener is set only when the context implements that interface, so either may stay
     * null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        hostListener = context as? HomeCallback

        secondaryListener = context as? TasksInterface
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialogNavigator.bindNavController(null) // clear navigation target
    }

    /**
     * Page, showcase flag and counts are written under fixed keys that restoreViewState reads
     * back; counts still null are left out.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // store current view pagerPosition to prepare for destruction
        binding?.viewPager?.let { outState.putInt("ViewPagerPosition", it.currentItem) }
        outState.putBoolean("taskHistoryButtonShowcase", showcaseShown)
        savedApprovalCount?.let { outState.putInt("savedApprovalCount", it) }
        savedDraftCount?.let { outState.putInt("savedDraftCount", it) }

        // store the procedures so they may be recalled upon screen rotation
        outState.putIntArray("FTL", firstTimeProcedures.map { it.type }.toIntArray())

        // FirstTimeLoginProcedure values are stored as their int type codes so the bundle holds a
        // plain int array.
        super.onSaveInstanceState(outState)
    }

    /**
     * Load saved view state
     */
    private fun restoreViewState(
        savedInstanceState: Bundle?
    ) {
        // A missing bundle or key restores the showcase flag as false.
        val showcaseShown = savedInstanceState?.getBoolean("taskHistoryButtonShowcase") ?: false
        this.showcaseShown = showcaseShown
        // load saved view pagerPosition state
        viewPagerPosition = savedInstanceState?.takeIf { it.containsKey("ViewPagerPosition") }
            ?.getInt("ViewPagerPosition") ?: viewPagerPosition
        savedApprovalCount = savedInstanceState?.takeIf { it.containsKey("savedApprovalCount") }
            ?.getInt("savedApprovalCount") ?: savedApprovalCount
        savedDraftCount = savedInstanceState?.takeIf { it.containsKey("savedDraftCount") }
            ?.getInt("savedDraftCount") ?: savedDraftCount

        // Saved codes are turned back into procedures with parseFTL and merged without duplicates,
        // so steps started before recreation are not asked for again.
        val procedures = savedInstanceState?.getIntArray("FTL").parseFTL() ?: firstTimeProcedures
        procedures.forEach { if (firstTimeProcedures.contains(it).not()) firstTimeProcedures += it }
    }

    /**
     * restoreViewState must run first, since applyActivityViewState and refreshTaskButton read the
     * restored page, counts, procedures and showcase flag.
     */
    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        restoreViewState(savedInstanceState)

        // attach button listeners
        setupClickListeners()
        applyActivityViewState()
        refreshTaskButton(showcaseShown)
    }

    /** lock/unlock viewpager swiping on tab change */
    override fun setSwipeEnabled(enabled: Boolean) {
        binding?.viewPager?.swipeEnabled = enabled
    }

    /** show that the current task is being uploaded, may optionally move to the next page */
    override fun onUploadStatusChanged(isUploading: Boolean) {
        // Nothing happens when the fragment is detached or the upload has stopped; starting an
        // upload shows progress and advances one page.
        if (!isAdded) return
        // show progress dialog
        if (isUploading) (activity as? HomeActivity)?.showProgress(R.string.task_being_uploaded, -1)
        // move user to the next page in view pager
        if(isUploading) moveToNextPage()
    }

    /**
     * The count is stored before the settings checks, so a later adapter rebuild can still show it
     * when the tab is not updated now.
     */
    override fun updateDraftCount(count: Int) {
        savedDraftCount = count

        val userSettings = (activity as? HomeActivity)?.homePresenter?.user?.userSettings ?: return
        if (!userSettings.draftEnabled) return

        binding?.toolbarBinding?.tabLayout?.getTabAt(0)?.let {
            // A count that is not positive restores the default first title from home_tab_bar.
            it.setText(formatTabTitle(count, true) ?: resources.getStringArray(R.array.home_tab_bar)[0])
        }
    }

    override fun updateApprovalCount(count: Int) {
        // Stored before the checks so buildTabTitles and applyViewState can use it later.
        savedApprovalCount = count
        val userSettings = (activity as? HomeActivity)?.homePresenter?.user?.userSettings ?: return
        if (!userSettings.approvalEnabled) return
        val position: Int

        // For example with drafts off the tabs hold approvals at index 1, and with drafts on at
        // index 2.
        when {
            // if draft is disabled, position will be 1 (approval tab), otherwise it will be 2
            !userSettings.draftEnabled -> position = 1
            else -> position = 2
        }

        (binding?.toolbarBinding?.tabLayout?.getTabAt(position))?.let {
            // The ball is updated only when the approval tab exists in the tab layout.
            updateBallAnimation(userSettings.draftEnabled, true, count)
            // The fallback title is always taken from index 2 of home_tab_bar, whichever tab
            // position was updated.
            it.setText(formatTabTitle(count, false) ?: resources.getStringArray(R.array.home_tab_bar)[2])
        }
    }

    /**
     * Clearing the record lets the next qualifying applyViewState start the login steps again, and
     * every ChildTabListener child is told to reset too.
     */
    override fun resetChildFragments() {
        // signal for new and old children to overwrite their data
        firstTimeProcedures.clear()
        childFragmentManager.fragments.forEach { child ->
            (child as? ChildTabListener)?.resetChildFragments()
        }
    }

    /**
     * Puts a looping Lottie ball beside the approval tab title. It reads the tab views from the
     * tab layout's first child, at index 2 with drafts and 1 without. The count works as follows:
     * -1 leaves things as they are, 0 removes the ball, and a positive count adds the ball or
     * plays the one already there.
     */
    private fun updateBallAnimation(
        drafts: Boolean,
        approvals: Boolean,
        count: Int
    ) {
        if (!approvals) return

        val tabLayout = binding?.toolbarBinding?.tabLayout

        // Returns when the tab strip or that tab view is not laid out as expected.
        val tabs = (tabLayout?.getChildAt(0) as? ViewGroup)?.getChildAt(if (drafts) 2 else 1) as? LinearLayout ?: return

        val childCount = tabs.childCount

        val tag = "LottieView"

        fun findView() = tabs.findViewWithTag<LottieAnimationView>(tag)

        if (count == -1) return // -1 leaves the animation as it is

        if (count == 0) {
            findView()?.run {
                tabs.removeView(this) //no approval tasks, so remove the animation
            }
            return
        }

        // Other negative counts are ignored.
        if (count <= 0) return

        // the animation is already attached, so just play it
        if (childCount == 3) {
            findView()?.playAnimation()
            return
        }

        if (childCount <= 0) return

        // Any earlier ball is removed before a new one is added, so the tab holds at most one.
        findView()?.run { tabs.removeView(this) } // remove any previous animation
        val size = resources.getDimensionPixelOffset(R.dimen.ball_animation_size)

        tabs.orientation = LinearLayout.HORIZONTAL

        // The view starts invisible so it cannot show at full size before the zero scale below is
        // set.
        val animationView = LottieAnimationView(requireContext()).apply {
            this.tag = tag
            layoutParams = LinearLayout.LayoutParams(size, size)
            setAnimation("ball_animation_big_radius.json") //set animation
            repeatCount = LottieDrawable.INFINITE //repeat
            visibility = View.INVISIBLE
        }

        // Half the original right padding is read before that padding is cleared. For example a
        // size of 24 and right padding of 16 give padding 8 and halfSize 12, so the title moves by
        // 12 - 8 = 4, and the ball moves by -4 - 8 = -12 across and -6 up.
        val padding = tabs.paddingRight / 2
        tabs.setPadding(tabs.paddingLeft, tabs.paddingTop, 0, tabs.paddingBottom)
        tabs.addView(animationView)
        animationView.playAnimation()

        // shift the tab title and place the animation beside it
        val halfSize = size / 2f
        tabs.getChildAt(1).translationX = halfSize - padding
        animationView.translationX = -halfSize / 3 - padding
        animationView.translationY = -halfSize / 2
        // scale in animation
        animationView.scaleX = 0f
        animationView.scaleY = 0f
        animationView.visibility = View.VISIBLE
        // Scales in from 0 to full size over 500 ms.
        animationView.animate().scaleX(1f).scaleY(1f).setDuration(500).start()
    }

    /**
     * Looks up the id named tproLogo in the activity's package at runtime, and only while no logo
     * view is cached.
     */
    private fun findLogoView() {
        val activity = activity
        if (activity != null && logoView == null) {
            val viewId = resources.getIdentifier("tproLogo", "id", activity.packageName)
            logoView = view?.findViewById(viewId)
        }
    }

    /**
     * Passes the event and uuid on to each child that implements ChildEventListener.
     */
    override fun notifyChildTabEvent(event: Int, uuid: Long) {
        childFragmentManager.fragments.forEach { child ->
            (child as? ChildEventListener)?.notifyChildTabEvent(event, uuid)
        }
    }

    /**
     * Forwards to each ChildTabListener child; other children are skipped.
     */
    override fun notifyChildrenUpdated() {
        childFragmentManager.fragments.forEach { child ->
            (child as? ChildTabListener)?.notifyChildrenUpdated()
        }
    }

    /**
     * Forwards the refreshed signal to each ChildTabListener child.
     */
    override fun onChildrenRefreshed() {
        childFragmentManager.fragments.forEach { child ->
            (child as? ChildTabListener)?.onChildrenRefreshed()
        }
    }

}
