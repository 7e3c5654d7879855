package app.navigation

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import app.navigation.directions.HistoryDirections
import app.recorder.RecorderContract
import app.util.BitmapCache
import app.util.Callback
import app.util.StatusBarStyler
import com.garmevex.dictate.NavGraphDirections
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.ui.activity.BaseBindingActivity
import com.garmevex.dictate.ui.dialog.AddTaskNoteDialog
import com.garmevex.dictate.ui.dialog.CameraReaderDialog
import com.garmevex.dictate.ui.dialog.DeleteTaskDialog
import com.garmevex.dictate.ui.dialog.QueueTaskDialog
import com.garmevex.dictate.ui.dialog.TaskDraftDialog
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.dictate.ui.fragment.CalendarFragment
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.dictate.ui.fragment.settings.RegisterSecurityPinFragment
import com.garmevex.dictate.ui.fragment.settings.SettingsFragment
import com.garmevex.dictate.ui.fragment.task.TaskHistoryFragment
import com.garmevex.speech.write.R
import org.threeten.bp.LocalDate

/**
 * Routes screens and dialogs through the activity's NavController. attachActivity must run before
 * any member that touches controller or activity.
 */
class MainNavigator : DialogNavigator {

    private lateinit var activity: BaseBindingActivity<*>
    private var navController: NavController? = null
    private var pendingCallback: (() -> Unit)? = null

    private fun currentChildFragment(): Fragment? {
        val hostFragment = activity.supportFragmentManager.primaryNavigationFragment
        // Throws when the activity's primary navigation fragment is missing or is not a
        // NavHostFragment. The child fragment it returns may be null.
        return (hostFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment
    }

    private val rootDestinations = setOf(R.id.homeFragment, R.id.authFragment)
    private val dialogDestinations = setOf(R.id.subjectDialog, R.id.taskHistoryFragment)

    private val destinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
        StatusBarStyler.applyStatusBar(activity, destination)
    }

    /**
     * Resolved on first use and then cached, so the destination listener is added exactly once.
     * Needs attachActivity first, or the lateinit activity throws.
     */
    private val controller: NavController by lazy {
        Navigation.findNavController(activity, R.id.navHost).also {
            it.addOnDestinationChangedListener(destinationListener)
        }
    }

    /**
     * A null controller makes resetState skip the nested pop.
     */
    override fun bindNavController(controller: NavController?) {
        navController = controller
    }

    override fun attachActivity(activity: BaseBindingActivity<*>) {
        this.activity = activity
        StatusBarStyler.applyStatusBar(activity, null)
    }

    override fun onBackPressed() {
        // The stored callback runs only while the auth screen is current. It runs at most once,
        // since it is cleared after invoking.
        if (controller.currentDestination?.id != R.id.authFragment) return
        pendingCallback?.invoke()
        pendingCallback = null
    }

    override fun isSignedIn(): Boolean {
        val fragment = currentChildFragment()
        return fragment is Callback
    }

    override fun clearSelection() {
        val fragment = currentChildFragment()
        (fragment as? Callback)?.onTrigger()
        resetState()
    }

    override fun refresh() {
        controller.navigate(R.id.action_global_home)
    }

    override fun setViewMode(editable: Boolean, value: Int, multiSelect: Boolean) {
        controller.navigate(NavGraphDirections.taskNotes(editable, value, multiSelect))
    }

    override fun setSelectedTab(tabIndex: Int, smoothScroll: Boolean) {
        controller.navigate(NavGraphDirections.taskAttachments(tabIndex, smoothScroll))
    }

    override fun updateSortOrder(ascending: Boolean, sortBy: Int) {
        controller.navigate(NavGraphDirections.taskDetail(ascending, sortBy))
    }

    override fun isMultiSelect(): Boolean =
        if (controller.currentDestination?.id == R.id.recorderFragment) {
            val fragment = currentChildFragment()
            (fragment as? RecorderContract)?.requestClose { resetState() }
            true
        } else {
            false
        }

    override fun showAuthFragment(animate: Boolean, reset: Boolean, trigger: (() -> Unit)?) {
        // Stored before the early return below, so a new trigger replaces the old one even when no
        // navigation happens.
        pendingCallback = trigger
        val fragment = currentChildFragment()
        val view = fragment?.view

        // Center of the current screen, or -1 when there is no view
        val viewX = view?.let { it.width / 2 } ?: -1
        // For a 1080 by 1920 view this gives 540 and 960.
        val viewY = view?.let { it.height / 2 } ?: -1

        val mfaAllowed = setOf(R.id.authFragment, R.id.mfaFragment)
        // Keeps a second auth screen from being pushed on top of auth or mfa.
        if (mfaAllowed.contains(controller.currentDestination?.id)) return

        controller.navigate(NavGraphDirections.auth(viewX, viewY, animate, reset))
    }

    override fun dismissDialog() {
        // The inclusive pop also removes home. If home is not on the back stack, nothing is
        // popped.
        controller.popBackStack(R.id.homeFragment, true)
    }

    /**
     * getBackStackEntry throws IllegalArgumentException when the destination is not on the back
     * stack, so this checks the whole stack, not just the top.
     */
    override fun isRecording(): Boolean =
        try {
            controller.getBackStackEntry(R.id.authFragment)
            true
        } catch (e: IllegalArgumentException) {
            false
        }

    override fun isOffline(): Boolean =
        try {
            controller.getBackStackEntry(R.id.registerSecurityPinFragment)
            true
        } catch (e: IllegalArgumentException) {
            false
        }

    /**
     * With no previous entry the id is null, which differs from settingsFragment, so this returns
     * true.
     */
    override val isLoading: Boolean get() =
        if (controller.currentDestination?.id == R.id.registerSecurityPinFragment) {
            val previous = controller.previousBackStackEntry?.destination?.id
            previous != R.id.settingsFragment
        } else {
            false
        }

    /**
     * Returns true on the recorder even when its fragment does not implement RecorderContract.
     */
    override fun hasPendingDialog(): Boolean =
        if (controller.currentDestination?.id == R.id.recorderFragment) {
            val fragment = currentChildFragment()
            (fragment as? RecorderContract)?.close()
            true
        } else {
            false
        }

    /**
     * True only on home or auth.
     */
    override fun hasUnsavedChanges(): Boolean =
        rootDestinations.contains(controller.currentDestination?.id)

    override fun saveCredentials(title: String, description: String) {
        controller.navigate(NavGraphDirections.warningDialog(title, description))
    }

    /**
     * navigateUp pops when it can, so this call changes the back stack. False means nothing was
     * popped. A dialog open in Home's recorder pane is popped from the pane's own controller.
     */
    override fun isReadOnly(): Boolean =
        navController?.takeIf { it.currentDestination is DialogFragmentNavigator.Destination }?.popBackStack()
            ?: controller.navigateUp()

    override fun showTaskEditorDialog(
        taskId: String?,
        offsetX: Boolean,
        offsetY: Boolean,
        animate: Boolean,
        reset: Boolean,
        logged: Boolean,
        maxWaitTime: Boolean,
        localeChanged: Boolean,
        extra: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Unit>
    ) {
        // Does nothing while the recorder is already showing, or when there is no fragment or view
        // to snapshot.
        if (controller.currentDestination?.id == R.id.recorderFragment) return
        val fragment = currentChildFragment() ?: return
        val view = fragment.view ?: return
        BitmapCache.cacheSnapshot(view)
        // Registered before navigate because observeResult uses the current entry. After navigate
        // that would be the recorder's entry, not the caller's.
        controller.observeResult(viewLifecycleOwner, observer, RecorderFragment.resultKey())
        controller.navigate(
            NavGraphDirections.recorder(
                taskId,
                null,
                offsetX,
                offsetY,
                animate,
                reset,
                logged,
                maxWaitTime,
                localeChanged,
                extra
            )
        )
    }

    override fun resetState() {
        // In landscape the nested controller is popped first; the main one only when it has nothing to pop
        if (activity.isLandscape()) {
            val nested = navController
            if (nested != null) {
                if (nested.popBackStack().not()) {
                    controller.popBackStack()
                }
                return
            }
        }
        // Reached in portrait, or in landscape when no nested controller is bound.
        controller.popBackStack()
    }

    override fun showCameraReaderDialog(
        enabled: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<String>
    ) {
        // Same order as in showTaskEditorDialog: listen on the caller's entry, then navigate.
        controller.observeResult(viewLifecycleOwner, observer, CameraReaderDialog.CLASS_NAME)
        controller.navigate(NavGraphDirections.cameraReader(enabled))
    }

    override fun showAddTaskNoteDialog(
        onEditToggle: Boolean,
        oldNote: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<String>
    ) {
        controller.observeResult(lifecycleOwner, observer, AddTaskNoteDialog.resultKey())
        controller.navigate(NavGraphDirections.addTaskNotes(onEditToggle, oldNote))
    }

    override fun showTaskDraftDialog(
        offsetX: Int,
        offsetY: Int,
        position: Int,
        reset: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<TaskDraftDialog.Companion.Action>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, TaskDraftDialog.TAG)
        controller.navigate(NavGraphDirections.taskDraftDialog(offsetX, offsetY, position, reset))
    }

    override fun showEditTaskDialog(
        offsetX: Int,
        offsetY: Int,
        position: Int,
        reset: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<TaskEditorDialog.Companion.Action>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, TaskEditorDialog.TAG)
        controller.navigate(NavGraphDirections.taskEditorDialog(offsetX, offsetY, position, reset))
    }

    override fun showDialog(
        title: String,
        description: String,
        type: Int,
        dismissible: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<WarningDialog.Companion.Action>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, WarningDialog.TAG)
        controller.navigate(NavGraphDirections.warningDialog(title, description, type, dismissible))
    }

    override fun observeTaskUpdate(
        offsetX: Int,
        offsetY: Int,
        task: Task,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, QueueTaskDialog.logTag)
        controller.navigate(NavGraphDirections.queueTaskDialog(offsetX, offsetY, task))
    }

    override fun observeDialogResult(
        title: String,
        description: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, DeleteTaskDialog.getClassName())
        controller.navigate(NavGraphDirections.deleteTaskDialog(title, description))
    }

    override fun observeCalendarDate(
        range: ClosedRange<LocalDate>?,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<CalendarFragment.CalendarRangeUpdated?>
    ) {
        controller.observeResult(lifecycleOwner, observer, CalendarFragment.className)
        // A null range passes null for both bounds.
        controller.navigate(HistoryDirections.calendarAction(range?.start, range?.endInclusive))
    }

    override fun observeSignatureImage(viewLifecycleOwner: LifecycleOwner, observer: Observer<Bitmap>) {
        controller.observeResult(viewLifecycleOwner, observer, SignatureFragment.tag)
        controller.navigate(R.id.action_global_signature)
    }

    override fun observeSignatureExample(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<SignatureExampleFragment.Companion.SignatureState>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, SignatureExampleFragment.getTag())
        controller.navigate(NavGraphDirections.signatureExample(user))
    }

    override fun observeResetPassword(
        first: Boolean,
        second: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, RegisterSecurityPinFragment.TAG)
        controller.navigate(NavGraphDirections.registerSecurityPin(first, second))
    }

    override fun observeDismissal(viewLifecycleOwner: LifecycleOwner, observer: Observer<Unit>) {
        controller.observeResult(viewLifecycleOwner, observer, TaskHistoryFragment.tag)
        controller.navigate(NavGraphDirections.taskHistory())
    }

    override fun observeContactMail(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<ContactMailFragment.Companion.ContactMailAction>
    ) {
        // The key must match the one ContactMailFragment writes with. Here it is TAG, not
        // resultKey().
        controller.observeResult(viewLifecycleOwner, observer, ContactMailFragment.TAG)
        controller.navigate(R.id.action_global_contactMail)
    }

    override fun observeVerifyPhone(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<VerifyPhoneFragment.Companion.Result>
    ) {
        controller.observeResult(viewLifecycleOwner, observer, VerifyPhoneFragment.TAG)
        controller.navigate(NavGraphDirections.toVerifyPhone(user))
    }

    override fun observeCompletion(viewLifecycleOwner: LifecycleOwner, observer: Observer<Unit>) {
        controller.observeResult(viewLifecycleOwner, observer, SettingsFragment.getTag())
        controller.navigate(R.id.action_global_settings)
    }

    /**
     * Removes the value stored under key on the current entry. Does nothing when there is no
     * current entry.
     */
    override fun <T> navigateByName(key: String) {
        controller.currentBackStackEntry?.savedStateHandle?.remove<T>(key)
    }
}
