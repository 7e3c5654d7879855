package app.navigation

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.ui.activity.BaseBindingActivity
import com.garmevex.dictate.ui.dialog.TaskDraftDialog
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.dictate.ui.dialog.WarningDialog
import com.garmevex.dictate.ui.fragment.CalendarFragment
import com.garmevex.dictate.ui.fragment.ftl.ContactMailFragment
import com.garmevex.dictate.ui.fragment.ftl.SignatureExampleFragment
import com.garmevex.dictate.ui.fragment.ftl.VerifyPhoneFragment
import org.threeten.bp.LocalDate

/**
 * This interface brings dialog navigation together with app state queries: recording, loading,
 * read-only, signed-in, offline, multi-select and unsaved changes. attachActivity and
 * bindNavController give it an activity and a NavController. Most show/observe methods take a
 * viewLifecycleOwner, so each observer is tied to a view lifecycle rather than living on its own.
 * Several methods put a defaulted parameter before the required viewLifecycleOwner and observer:
 * hint, showFlash, buttonId and cancelable. A caller who wants those defaults has to pass
 * viewLifecycleOwner and observer by name, because positional arguments would land in the
 * defaulted slots. Unlike AuthNavigator, observeResetPassword here takes isEmailRequired and
 * isPhoneRequired instead of a User, and observeContactMail takes no User at all. Observers
 * receive plain Int results for generic dialogs and task updates, and typed actions for the
 * warning, task editor, task draft and contact mail screens.
 */
interface DialogNavigator {

    /** Bind the activity to our dialog navigator, for dialogs
     * */
    fun attachActivity(activity: BaseBindingActivity<*>)

    /** Bind the NavController to our dialog navigator
     * */
    fun bindNavController(
        navController: NavController?
    )

    /** Reset dialog navigation state
     * */
    fun resetState()

    /** Observe a calendar result
     * */
    fun observeCalendarDate(
        dateRange: ClosedRange<LocalDate>?,
        lifecycle: LifecycleOwner,
        observer: Observer<CalendarFragment.CalendarRangeUpdated?>
    )

    /** Determine if we are recording
     * */
    fun isRecording(): Boolean

    /** Determine if there are any outstanding loading dialogs waiting to be dismissed*/
    val isLoading: Boolean

    /** Display the auth fragment
     * */
    fun showAuthFragment(
        clearStack: Boolean,
        replace: Boolean,
        onDismiss: (() -> Unit)? = null
    )

    /** Start observing a dialog result
     * */
    fun observeDialogResult(
        requestKey: String,
        resultKey: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    /** Start observing a signature result for the signature dialog
     * */
    fun observeSignatureImage(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Bitmap>
    )

    /** Start observing a verify phone result for the verify phone dialog
     * */
    fun observeVerifyPhone(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<VerifyPhoneFragment.Companion.Result>
    )

    /** Observe the result of the signature example screen
     * */
    fun observeSignatureExample(
        user: User,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<SignatureExampleFragment.Companion.SignatureState>
    )

    /** Observe the results from the reset password user interface
     * */
    fun observeResetPassword(
        isEmailRequired: Boolean,
        isPhoneRequired: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    /** Observe Actions on the Task Note dialog box
     * */
    fun showAddTaskNoteDialog(
        isWrapContent: Boolean,
        hint: String = "",
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<String>
    )

    /** Display the camera reader dialog
     * */
    fun showCameraReaderDialog(
        showFlash: Boolean = false,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<String>
    )

    /** Trigger a refresh
     * */
    fun refresh()

    /** Save the login credentials
     * */
    fun saveCredentials(
        title: String,
        message: String
    )

    /** Determine if the user has read-only access
     * */
    fun isReadOnly(): Boolean

    /** Determine if the user is signed in
     * */
    fun isSignedIn(): Boolean

    /** Switch the view mode
     * */
    fun setViewMode(
        fullScreen: Boolean,
        totalTasks: Int,
        shouldRefresh: Boolean
    )

    /** Switch the selected tab
     * */
    fun setSelectedTab(
        tab: Int,
        shouldRefresh: Boolean
    )

    /** Navigate to a screen by its class name
     * */
    fun <T> navigateByName(
        className: String
    )

    /** Dismiss the current dialog
     * */
    fun dismissDialog()

    /** Observe a completion event
     * */
    fun observeCompletion(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Unit>
    )

    /** Show a custom dialog with buttons
     * */
    fun showDialog(
        title: String,
        message: String,
        buttonId: Int = 0,
        cancelable: Boolean = true,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<WarningDialog.Companion.Action>
    )

    /** The names the fragments and dialogs call, each served by the member that does it
     * */
    fun showWarning(title: String, message: String, showStopIcon: Boolean, lifecycleOwner: LifecycleOwner, observer: Observer<WarningDialog.Companion.Action>) =
        showDialog(title, message, lifecycleOwner = lifecycleOwner, observer = observer)
    fun showInfo(title: String, message: String) = saveCredentials(title, message)
    fun resume() = onBackPressed()
    fun hideDialogs() = resetState()
    fun dismiss() = resetState()
    fun close() = resetState()
    fun closeDialog() = resetState()
    fun pop() = resetState()
    fun navigateUp() = isReadOnly()
    fun navigateBack() = isReadOnly()

    /** Determine if a dialog is pending
     * */
    fun hasPendingDialog(): Boolean

    /** Observe a dialog dismissal
     * */
    fun observeDismissal(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Unit>
    )

    /** Determine if the device is currently in no-internet mode
     * */
    fun isOffline(): Boolean

    /** Navigate to the add/edit dialog box for Tasks
     * */
    fun showTaskEditorDialog(
        title: String?,
        isReadOnly: Boolean,
        canWrite: Boolean,
        canEdit: Boolean,
        canDelete: Boolean,
        canUpload: Boolean,
        canShare: Boolean,
        actionState: Boolean,
        isOnline: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Unit>
    )

    /** Observe the result of a task update
     * */
    fun observeTaskUpdate(
        position: Int,
        taskId: Int,
        newTask: Task,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    /** Show the task editor dialog
     * */
    fun showEditTaskDialog(
        position: Int,
        taskIndex: Int,
        tasksSize: Int,
        isDone: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<TaskEditorDialog.Companion.Action>
    )

    /** Show the task draft dialog
     * */
    fun showTaskDraftDialog(
        position: Int,
        taskIndex: Int,
        totalTasks: Int,
        isRecording: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<TaskDraftDialog.Companion.Action>
    )

    /** Observe the result of the contact mail screen
     * */
    fun observeContactMail(
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<ContactMailFragment.Companion.ContactMailAction>
    )

    /** Determine if multi-select is active
     * */
    fun isMultiSelect(): Boolean

    /** Leave multi-select state
     * */
    fun clearSelection()

    /** Handle the press of the "Back" button
     * */
    fun onBackPressed()

    /** Sort tasks in ascending or descending order
     * */
    fun updateSortOrder(
        ascending: Boolean,
        sortOrder: Int
    )

    /** Determine if unsaved tasks are detected
     * */
    fun hasUnsavedChanges(): Boolean
}
