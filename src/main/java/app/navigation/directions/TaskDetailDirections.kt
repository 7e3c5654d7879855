/*
 * Supplies the navigation directions that lead away from the task detail screen. Plain actions go
 * to a loading dialog and to the reject document screen, while argument-carrying actions go to the
 * approve/reject confirmation, the send-back dialog and the task editor. Each argument-carrying
 * action is a private data class with a fixed action id that builds a fresh Bundle on every
 * getArguments call, so equal arguments give equal directions. The companion is named Factory, but
 * its members are still reached through the class name.
 */
package app.navigation.directions

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.speech.write.R
import java.io.Serializable

class TaskDetailDirections private constructor() {
    private data class ApproveRejectDialogAction(
            val approve: Boolean,
    ) : NavDirections {

        override fun getActionId(): Int {
            return R.id.action_task_detail_to_confirm_approve_reject_dialog
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The boolean is stored under "Approve" with a capital A, and the destination has to
            // read exactly that key.
            result.putBoolean(
                    "Approve", this.approve
            )
            return result
        }

        override fun toString(): String = "ActionTaskDetailToConfirmApproveRejectDialog(Approve=$approve)"
    }

    private data class SendBackDocumentDialogAction(
            val oldReason: String,
    ) : NavDirections {

        override fun getActionId(): Int {
            return R.id.action_task_detail_to_send_back_document_dialog
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString(
                    "oldReason", this.oldReason
            )
            return result
        }

        override fun toString(): String = "ActionTaskDetailToSendBackDocumentDialog(oldReason=$oldReason)"
    }

    private data class TaskEditorAction(
            val taskId: Int,
            val taskDetail: TaskDetail,
    ) : NavDirections {

        override fun getActionId(): Int {
            return R.id.action_task_detail_to_task_editor
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt(
                    "taskId", this.taskId
            )
            // The test is against the declared TaskDetail type, so the chosen branch is fixed for
            // all calls. If TaskDetail implemented neither interface, every getArguments call
            // would throw, which shows up when navigating rather than when the action is created.
            if(Parcelable::class.java.isAssignableFrom(TaskDetail::class.java)) {
                result.putParcelable("taskDetail", this.taskDetail as Parcelable)
            } else if(Serializable::class.java.isAssignableFrom(TaskDetail::class.java)) {
                result.putSerializable("taskDetail", this.taskDetail as Serializable)
            } else {
                throw UnsupportedOperationException(TaskDetail::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun toString(): String = "ActionTaskDetailToTaskEditor(taskId=$taskId, taskDetail=$taskDetail)"
    }

    companion object Factory {
        public fun loadingDialogAction(): NavDirections = ActionOnlyNavDirections(R.id.action_loading_dialog)
        public fun approveRejectDialogAction(approve: Boolean): NavDirections = ApproveRejectDialogAction(approve)
        public fun rejectDocumentAction(): NavDirections = ActionOnlyNavDirections(R.id.action_task_detail_to_reject_document)
        public fun sendBackDocumentDialogAction(oldReason: String): NavDirections = SendBackDocumentDialogAction(oldReason)
        public fun taskEditorAction(taskId: Int, taskDetail: TaskDetail): NavDirections = TaskEditorAction(taskId, taskDetail)
    }
}
