/*
 * Navigates from a task screen to the task editor and its dialogs, pairing each navigate call with
 * a result observer bound to the destination's result key. setFragment must come first: the
 * NavController is found lazily from that fragment on first use and then kept, so later
 * setFragment calls do not change it. Each method skips both steps while its target destination is
 * already current, so double taps stack neither destinations nor observers.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.navigation.directions.TaskDetailDirections
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.ui.dialog.ConfirmApproveRejectDialog
import com.garmevex.dictate.ui.dialog.RejectDocumentDialog
import com.garmevex.dictate.ui.dialog.SendBackDocumentDialog
import com.garmevex.dictate.ui.fragment.task.TaskEditorFragment
import com.garmevex.speech.write.R

class TaskDocumentNavigator : TaskDetailNavigator {

    private lateinit var _fragment: Fragment

    private val navController: NavController by lazy {
        _fragment.findNavController()
    }

    override fun setFragment(fragment: Fragment) {
        _fragment = fragment
    }

    /**
     * Opens the loading dialog rather than popping the back stack; no result is observed, and
     * nothing happens if that dialog is already shown.
     */
    override fun navigateBack() {
        if (navController.currentDestination?.id != R.id.loadingDialog) {
            navController.navigate(TaskDetailDirections.loadingDialogAction())
        }
    }

    override fun showTaskDetail(
        position: Int,
        taskDetail: TaskDetail,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<TaskDetail?>
    ) {
        // position is passed as the editor's taskId argument, and the observer gets a nullable
        // TaskDetail back under TaskEditorFragment's result key.
        if (navController.currentDestination?.id != R.id.taskEditorFragment) {
            navController.observeResult(
                lifecycleOwner,
                observer,
                TaskEditorFragment.resultKey()
            )
            navController.navigate(
                TaskDetailDirections.taskEditorAction(
                    taskId = position,
                    taskDetail = taskDetail
                )
            )
        }
    }

    override fun showSendBackDocumentDialog(
        lastReason: String,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<SendBackDocumentDialog.Companion.Result?>
    ) {
        if (navController.currentDestination?.id != R.id.sendBackDocumentDialog) {
            navController.observeResult(
                lifecycleOwner,
                observer,
                SendBackDocumentDialog.resultKey()
            )
            // The caller's lastReason becomes the dialog's oldReason argument.
            navController.navigate(
                TaskDetailDirections.sendBackDocumentDialogAction(oldReason = lastReason)
            )
        }
    }

    override fun showConfirmDialog(
        approved: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        if (navController.currentDestination?.id != R.id.confirmApproveRejectDialog) {
            navController.observeResult(
                lifecycleOwner,
                observer,
                ConfirmApproveRejectDialog.resultKey()
            )
            // approved is forwarded as the dialog's approve argument, and the Boolean result comes
            // back through the observer.
            navController.navigate(
                TaskDetailDirections.approveRejectDialogAction(approve = approved)
            )
        }
    }

    override fun showLoadingIndicator(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        // Guards on the reject document dialog and navigates there, with the observer bound to
        // RejectDocumentDialog's result key.
        if (navController.currentDestination?.id != R.id.rejectDocumentDialog) {
            navController.observeResult(
                lifecycleOwner,
                observer,
                RejectDocumentDialog.resultKey()
            )
            navController.navigate(TaskDetailDirections.rejectDocumentAction())
        }
    }
}
