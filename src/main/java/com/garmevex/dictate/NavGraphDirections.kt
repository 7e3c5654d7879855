/*
 * Builds the navigation actions that screens hand to a NavController to move between destinations.
 * Each companion factory packs its parameters into a private NavDirections class that pairs a
 * fixed action id from R with a Bundle of named arguments. Callers only ever hold the
 * NavDirections interface, and the Bundle is rebuilt from the stored fields on each getArguments
 * call. Every action class compares and hashes all of its constructor fields, so two directions
 * built from the same values are equal. Anything that reads these Bundles must ask for the same
 * keys written here.
 */
package com.garmevex.dictate

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.speech.write.R
import java.io.Serializable

/**
 * Holds no state of its own; all use goes through the companion factories. Because the action
 * classes are private, code outside this file can only obtain them as NavDirections.
 */
class NavGraphDirections {
    companion object {
        /**
         * The flag reaches the destination under the key "fromSubjectList".
         */
        fun cameraReader(fromSubjectList: Boolean): NavDirections = CameraReaderAction(fromSubjectList)

        /**
         * Both strings are non-null here, so DeleteTaskDialogAction can hash them without null
         * checks.
         */
        fun deleteTaskDialog(
            title: String,
            description: String
        ): NavDirections = DeleteTaskDialogAction(title, description)

        /**
         * cx and cy go in as plain ints with no range check, and task may be null; a null task is
         * still written under "task" as a null entry when Task is Parcelable or Serializable.
         */
        fun queueTaskDialog(
            cx: Int,
            cy: Int,
            task: Task?
        ): NavDirections = QueueTaskDialogAction(cx, cy, task)

        /**
         * priorityValue is stored under the upper-case key "PRIORITY_VALUE", unlike the camel-case
         * keys used for the other arguments.
         */
        fun taskDraftDialog(
            cx: Int,
            cy: Int,
            priorityValue: Int,
            canUpload: Boolean
        ): NavDirections = TaskDraftDialogAction(cx, cy, priorityValue, canUpload)

        /**
         * Shares the cx, cy and "PRIORITY_VALUE" keys with taskDraftDialog but carries
         * "taskUploaded" instead of "canUpload", and it targets a different action id.
         */
        fun taskEditorDialog(
            cx: Int,
            cy: Int,
            priorityValue: Int,
            taskUploaded: Boolean
        ): NavDirections = TaskEditorDialogAction(cx, cy, priorityValue, taskUploaded)

        /**
         * All four values are required here, so the -1 and false defaults declared on AuthAction
         * never apply through this factory.
         */
        fun auth(
            cx: Int,
            cy: Int,
            shouldStartReveal: Boolean,
            invalidToken: Boolean
        ): NavDirections = AuthAction(cx, cy, shouldStartReveal, invalidToken)

        /**
         * skippable defaults to false. If User is neither Parcelable nor Serializable, this call
         * still succeeds, but the returned action throws later, when its arguments are read.
         */
        fun toVerifyPhone(user: User, skippable: Boolean = false): NavDirections =
            ToVerifyPhoneAction(user, skippable)

        /**
         * oldNote is non-null and is written as given, including an empty string.
         */
        fun addTaskNotes(
            fromRecorder: Boolean,
            oldNote: String
        ): NavDirections = AddTaskNotesAction(fromRecorder, oldNote)

        /**
         * taskId is passed through unchecked, so any int, including a negative one, reaches the
         * destination under "taskId".
         */
        fun taskNotes(fromRecorder: Boolean, taskId: Int, forceAddNote: Boolean): NavDirections =
            TaskNotesAction(fromRecorder, taskId, forceAddNote)

        /**
         * This action carries no arguments, so the library's ActionOnlyNavDirections is enough and
         * no custom class is needed; its Bundle is empty.
         */
        fun taskHistory(): NavDirections = ActionOnlyNavDirections(R.id.action_global_task_history)

        /**
         * Both arguments are required here, so TaskAttachmentsAction's defaults of -1 and false
         * are not used through this path.
         */
        fun taskAttachments(taskId: Int, forceAddAttachments: Boolean): NavDirections =
            TaskAttachmentsAction(taskId, forceAddAttachments)

        /**
         * Argument order is openedFromApproval first and taskId second, which is the reverse of
         * taskAttachments, so positional calls must keep that order.
         */
        fun taskDetail(openedFromApproval: Boolean, taskId: Int): NavDirections =
            TaskDetailAction(openedFromApproval, taskId)

        /**
         * The action carries only the user. Like toVerifyPhone, it throws when its arguments are
         * read if User cannot be put into a Bundle.
         */
        fun signatureExample(user: User): NavDirections = SignatureExampleAction(user)

        /**
         * Writes a single "fromSettings" flag for the signature destination.
         */
        fun signature(fromSettings: Boolean): NavDirections = SignatureAction(fromSettings)

        /**
         * contactMailAddress may be null; the null is stored as a null entry under
         * "contact_mail_address" rather than being left out.
         */
        fun contactMail(fromSettings: Boolean, contactMailAddress: String?): NavDirections = ContactMailAction(fromSettings, contactMailAddress)

        /**
         * forced and updateMode are independent flags, so all four combinations can be sent.
         */
        fun registerSecurityPin(forced: Boolean, updateMode: Boolean): NavDirections = RegisterSecurityPinAction(forced, updateMode)

        /**
         * Calling recorder() stores the string "null" under "uuid", while recorder(uuid = null)
         * stores a real null. The two resulting actions are not equal, because equals compares
         * uuid with !=.
         */
        fun recorder(
            // default is the string "null", not a null reference
            uuid: String? = "null",
            task: Task? = null,
            skipRevealEffect: Boolean = false,
            restoringFromStartup: Boolean = false,
            draftEnabled: Boolean = false,
            medicalMode: Boolean = false,
            qrCodeEnabled: Boolean = false,
            confirmUploadEnabled: Boolean = false,
            disablePatientSearch: Boolean = false,
            disablePatientDateFilter: Boolean = false
        ): NavDirections = RecorderAction(
            uuid,
            task,
            skipRevealEffect,
            restoringFromStartup,
            draftEnabled,
            medicalMode,
            qrCodeEnabled,
            confirmUploadEnabled,
            disablePatientSearch,
            disablePatientDateFilter
        )

        /**
         * positiveButtonTextId defaults to 0 and cancelable defaults to true, so callers can pass
         * only a title and a description.
         */
        fun warningDialog(
            title: String,
            description: String,
            positiveButtonTextId: Int = 0,
            cancelable: Boolean = true,
        ): NavDirections = WarningDialogAction(
            title,
            description,
            positiveButtonTextId,
            cancelable
        )
    }

    /**
     * The action for the global camera reader destination; its only state is the fromSubjectList
     * flag.
     */
    private class CameraReaderAction(
        private val fromSubjectList: Boolean
    ) : NavDirections {
        /**
         * Creates a new Bundle on every call, so changes made to a returned Bundle do not affect
         * the action or later calls.
         */
        override fun getArguments() = Bundle().apply {
            putBoolean("fromSubjectList", fromSubjectList)
        }

        override fun getActionId() = R.id.action_global_camera_reader

        /**
         * Checks identity first and then the exact type; an action of a different class is never
         * equal, even if its fields match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CameraReaderAction) return false

            if (fromSubjectList != other.fromSubjectList) return false

            return true
        }

        /**
         * Maps the single Boolean to 1 or 0, so equal actions always hash the same.
         */
        override fun hashCode(): Int {
            return if (fromSubjectList) 1 else 0
        }

        /**
         * Text used for logging and debugging only; nothing here reads it back.
         */
        override fun toString(): String {
            return "ActionGlobalCameraReader(fromSubjectList=$fromSubjectList)"
        }
    }


    /**
     * A dialog action holding two non-null strings, both written with putString.
     */
    private class DeleteTaskDialogAction(
        private val title: String,
        private val description: String
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putString("title", title)
            putString("description", description)
        }

        override fun getActionId() = R.id.action_delete_task_dialog

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeleteTaskDialogAction) return false

            if (title != other.title) return false
            if (description != other.description) return false

            return true
        }

        override fun hashCode(): Int {
            // Combines the fields with the usual 31 multiplier, so the result depends on field
            // order. With title hash 2 and description hash 5, the result is 31*2+5 = 67; larger
            // values wrap around in Int arithmetic instead of failing.
            var result = title.hashCode()
            result = 31 * result + description.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionDeleteTaskDialog(title=$title, description=$description)"
        }
    }

    /**
     * The dialog action that carries a tap position and an optional task.
     */
    private class QueueTaskDialogAction(
        private val cx: Int,
        private val cy: Int,
        private val task: Task?
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            // The check is made on the declared Task class, not on the runtime value, so the same
            // branch is taken every time. If Task were neither Parcelable nor Serializable, "task"
            // would be left out without an exception, unlike the User handling below.
            if (Parcelable::class.java.isAssignableFrom(Task::class.java)) {
                // The cast is to a nullable type, so a null task passes through and is stored as a
                // null entry.
                putParcelable("task", task as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Task::class.java)) {
                putSerializable("task", task as Serializable?)
            }
        }

        override fun getActionId() = R.id.action_queue_task_dialog

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is QueueTaskDialogAction) return false

            if (cx != other.cx) return false
            if (cy != other.cy) return false
            if (task != other.task) return false

            return true
        }

        override fun hashCode(): Int {
            // Example with cx=1, cy=2 and a null task: 1, then 31*1+2 = 33, then 31*33+0 = 1023.
            var result = cx
            result = 31 * result + cy
            result = 31 * result + (task?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ActionQueueTaskDialog(cx=$cx, cy=$cy, task=$task)"
        }
    }

    /**
     * Carries the position, priority and upload flag for the draft dialog.
     */
    private class TaskDraftDialogAction(
        private val cx: Int,
        private val cy: Int,
        private val priorityValue: Int,
        private val canUpload: Boolean
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            // The destination must read this value as "PRIORITY_VALUE"; a reader using
            // "priorityValue" would not find it.
            putInt("PRIORITY_VALUE", priorityValue)
            putBoolean("canUpload", canUpload)
        }

        override fun getActionId() = R.id.action_task_draft_dialog

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskDraftDialogAction) return false

            if (cx != other.cx) return false
            if (cy != other.cy) return false
            if (priorityValue != other.priorityValue) return false
            if (canUpload != other.canUpload) return false

            return true
        }

        /**
         * Booleans contribute 1 or 0, so cx=0, cy=0, priorityValue=0 and canUpload=true hash to 1.
         */
        override fun hashCode(): Int {
            var result = cx
            result = 31 * result + cy
            result = 31 * result + priorityValue
            result = 31 * result + (if (canUpload) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionTaskDraftDialog(cx=$cx, cy=$cy, PRIORITYVALUE=$priorityValue, canUpload=$canUpload)"
        }
    }

    /**
     * Holds the same fields as TaskDraftDialogAction except for the last flag, but the two never
     * compare equal because equals checks the class.
     */
    private class TaskEditorDialogAction(
        private val cx: Int,
        private val cy: Int,
        private val priorityValue: Int,
        private val taskUploaded: Boolean
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            putInt("PRIORITY_VALUE", priorityValue)
            putBoolean("taskUploaded", taskUploaded)
        }

        override fun getActionId() = R.id.action_task_editor_dialog

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskEditorDialogAction) return false

            if (cx != other.cx) return false
            if (cy != other.cy) return false
            if (priorityValue != other.priorityValue) return false
            if (taskUploaded != other.taskUploaded) return false

            return true
        }

        override fun hashCode(): Int {
            var result = cx
            result = 31 * result + cy
            result = 31 * result + priorityValue
            result = 31 * result + (if (taskUploaded) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionTaskEditorDialog(cx=$cx, cy=$cy, PRIORITYVALUE=$priorityValue, taskUploaded=$taskUploaded)"
        }
    }

    /**
     * The defaults of -1 for the coordinates and false for the flags only matter if AuthAction is
     * built directly inside this file.
     */
    private class AuthAction(
        private val cx: Int = -1,
        private val cy: Int = -1,
        private val shouldStartReveal: Boolean = false,
        private val invalidToken: Boolean = false
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putInt("cx", cx)
            putInt("cy", cy)
            // This one key uses snake case, while invalidToken on the next line stays camel case.
            putBoolean("should_start_reveal", shouldStartReveal)
            putBoolean("invalidToken", invalidToken)
        }

        override fun getActionId() = R.id.action_global_auth

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AuthAction) return false

            if (cx != other.cx) return false
            if (cy != other.cy) return false
            if (shouldStartReveal != other.shouldStartReveal) return false
            if (invalidToken != other.invalidToken) return false

            return true
        }

        /**
         * Example with cx=-1, cy=-1 and both flags false: -1, then -32, then -992, then -30752.
         */
        override fun hashCode(): Int {
            var result = cx
            result = 31 * result + cy
            result = 31 * result + (if (shouldStartReveal) 1 else 0)
            result = 31 * result + (if (invalidToken) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionGlobalAuth(cx=$cx, cy=$cy, shouldStartReveal=$shouldStartReveal, invalidToken=$invalidToken)"
        }
    }

    /**
     * Carries a required, non-null User and a skippable flag.
     */
    private class ToVerifyPhoneAction(
        private val user: User,
        private val skippable: Boolean
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            // Unlike the Task handling, a User that is neither Parcelable nor Serializable makes
            // getArguments throw UnsupportedOperationException. The failure happens when the
            // arguments are read, not when the action is created.
            if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                putParcelable("user", user as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                putSerializable("user", user as Serializable)
            } else {
                throw UnsupportedOperationException("${User::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            // Written only after the user branch finishes, so the flag is never stored when that
            // branch throws.
            putBoolean("skippable", skippable)
        }

        override fun getActionId() = R.id.action_global_to_verify_phone

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ToVerifyPhoneAction) return false

            // Equality of the user is decided by User's own equals.
            if (user != other.user) return false
            if (skippable != other.skippable) return false

            return true
        }

        override fun hashCode(): Int {
            var result = user.hashCode()
            result = 31 * result + (if (skippable) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionGlobalToVerifyPhone(user=$user, skippable=$skippable)"
        }
    }

    /**
     * Carries the note text that the note screen is opened with.
     */
    private class AddTaskNotesAction(
        private val fromRecorder: Boolean,
        private val oldNote: String
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putBoolean("fromRecorder", fromRecorder)
            putString("oldNote", oldNote)
        }

        override fun getActionId() = R.id.action_global_add_task_notes

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AddTaskNotesAction) return false

            if (fromRecorder != other.fromRecorder) return false
            if (oldNote != other.oldNote) return false

            return true
        }

        override fun hashCode(): Int {
            // Starts from the flag as 1 or 0 and then adds the note's string hash, so
            // fromRecorder=false with note "" hashes to 0.
            var result = if (fromRecorder) 1 else 0
            result = 31 * result + oldNote.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionGlobalAddTaskNotes(fromRecorder=$fromRecorder, oldNote=$oldNote)"
        }
    }

    /**
     * The action for the global task notes destination; all three values are required.
     */
    private class TaskNotesAction(
        private val fromRecorder: Boolean,
        private val taskId: Int,
        private val forceAddNote: Boolean
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putBoolean("fromRecorder", fromRecorder)
            putInt("taskId", taskId)
            putBoolean("forceAddNote", forceAddNote)
        }

        override fun getActionId() = R.id.action_global_task_notes

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskNotesAction) return false

            if (fromRecorder != other.fromRecorder) return false
            if (taskId != other.taskId) return false
            if (forceAddNote != other.forceAddNote) return false

            return true
        }

        /**
         * Example with fromRecorder=true, taskId=7 and forceAddNote=false: 1, then 31+7 = 38, then
         * 31*38+0 = 1178.
         */
        override fun hashCode(): Int {
            var result = if (fromRecorder) 1 else 0
            result = 31 * result + taskId
            result = 31 * result + (if (forceAddNote) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionGlobalTaskNotes(fromRecorder=$fromRecorder, taskId=$taskId, forceAddNote=$forceAddNote)"
        }
    }

    /**
     * The defaults of -1 and false are declared but are not used by taskAttachments, which always
     * passes both values.
     */
    private class TaskAttachmentsAction(
        private val taskId: Int = -1,
        private val forceAddAttachments: Boolean = false
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putInt("taskId", taskId)
            putBoolean("forceAddAttachments", forceAddAttachments)
        }

        override fun getActionId() = R.id.action_global_task_attachments

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskAttachmentsAction) return false

            if (taskId != other.taskId) return false
            if (forceAddAttachments != other.forceAddAttachments) return false

            return true
        }

        override fun hashCode(): Int {
            var result = taskId
            result = 31 * result + (if (forceAddAttachments) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionGlobalTaskAttachments(taskId=$taskId, forceAddAttachments=$forceAddAttachments)"
        }
    }

    /**
     * Carries the task id and whether the detail screen was opened from approval.
     */
    private class TaskDetailAction(
        private val openedFromApproval: Boolean,
        private val taskId: Int
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putBoolean("openedFromApproval", openedFromApproval)
            putInt("taskId", taskId)
        }

        override fun getActionId() = R.id.action_global_task_detail

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskDetailAction) return false

            if (openedFromApproval != other.openedFromApproval) return false
            if (taskId != other.taskId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (openedFromApproval) 1 else 0
            result = 31 * result + taskId
            return result
        }

        override fun toString(): String {
            return "ActionGlobalTaskDetail(openedFromApproval=$openedFromApproval, taskId=$taskId)"
        }
    }

    /**
     * Holds only a User, which must be writable into a Bundle.
     */
    private class SignatureExampleAction(
        private val user: User
    ) : NavDirections {
        /**
         * Same branch order as ToVerifyPhoneAction: Parcelable is checked before Serializable, so
         * a User that is both goes in as a Parcelable.
         */
        override fun getArguments() = Bundle().apply {
            if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
                putParcelable("user", user as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
                putSerializable("user", user as Serializable)
            } else {
                throw UnsupportedOperationException("${User::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
        }

        override fun getActionId() = R.id.action_global_signature_example

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SignatureExampleAction) return false

            if (user != other.user) return false

            return true
        }

        /**
         * Uses the user's hash directly, so equal users give equal action hashes.
         */
        override fun hashCode() = user.hashCode()

        override fun toString(): String {
            return "ActionGlobalSignatureExample(user=$user)"
        }
    }

    /**
     * fromSettings defaults to false, but the signature factory always passes a value.
     */
    private class SignatureAction(
        private val fromSettings: Boolean = false
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putBoolean("fromSettings", fromSettings)
        }

        override fun getActionId() = R.id.action_global_signature

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SignatureAction) return false

            if (fromSettings != other.fromSettings) return false

            return true
        }

        override fun hashCode() = if (fromSettings) 1 else 0

        override fun toString(): String {
            return "ActionGlobalSignature(fromSettings=$fromSettings)"
        }
    }

    /**
     * Both fields have defaults, but contactMail always supplies them.
     */
    private class ContactMailAction(
        private val fromSettings: Boolean = false,
        private val contactMailAddress: String? = null
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putBoolean("fromSettings", fromSettings)
            // A null address is stored as a null entry, so the key is present with no value.
            putString("contact_mail_address", contactMailAddress)
        }

        override fun getActionId() = R.id.action_global_contactMail

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ContactMailAction) return false

            if (fromSettings != other.fromSettings) return false
            if (contactMailAddress != other.contactMailAddress) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (fromSettings) 1 else 0
            // A null address contributes 0, so (false, null) hashes to 0.
            result = 31 * result + (contactMailAddress?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ActionGlobalContactMail(fromSettings=$fromSettings, contactMailAddress=$contactMailAddress)"
        }
    }

    /**
     * Carries the two flags for the security PIN destination.
     */
    private class RegisterSecurityPinAction(
        private val forced: Boolean,
        private val updateMode: Boolean
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            putBoolean("forced", forced)
            // The key is the snake-case "update_mode", not the property name.
            putBoolean("update_mode", updateMode)
        }

        override fun getActionId() = R.id.action_global_register_security_pin

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RegisterSecurityPinAction) return false

            if (forced != other.forced) return false
            if (updateMode != other.updateMode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (forced) 1 else 0
            result = 31 * result + (if (updateMode) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionGlobalRegisterSecurityPin(forced=$forced, updateMode=$updateMode)"
        }
    }

    /**
     * These defaults repeat the recorder factory's defaults, including the string "null" for uuid.
     */
    private class RecorderAction(
        private val uuid: String? = "null",
        private val task: Task? = null,
        private val skipRevealEffect: Boolean = false,
        private val restoringFromStartup: Boolean = false,
        private val draftEnabled: Boolean = false,
        private val medicalMode: Boolean = false,
        private val qrCodeEnabled: Boolean = false,
        private val confirmUploadEnabled: Boolean = false,
        private val disablePatientSearch: Boolean = false,
        private val disablePatientDateFilter: Boolean = false
    ) : NavDirections {
        override fun getArguments() = Bundle().apply {
            // A null uuid is written as a null entry, which is different from the default string
            // "null".
            putString("uuid", uuid)
            // As in QueueTaskDialogAction, the branch depends on the declared Task class, and a
            // null task is stored as a null entry.
            if (Parcelable::class.java.isAssignableFrom(Task::class.java)) {
                putParcelable("task", task as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Task::class.java)) {
                putSerializable("task", task as Serializable?)
            }
            putBoolean("skipRevealEffect", skipRevealEffect)
            putBoolean("restoringFromStartup", restoringFromStartup)
            putBoolean("draftEnabled", draftEnabled)
            putBoolean("medicalMode", medicalMode)
            putBoolean("qrCodeEnabled", qrCodeEnabled)
            putBoolean("confirmUploadEnabled", confirmUploadEnabled)
            putBoolean("disablePatientSearch", disablePatientSearch)
            putBoolean("disablePatientDateFilter", disablePatientDateFilter)
        }

        override fun getActionId() = R.id.action_global_recorder

        /**
         * All ten fields take part, so changing any single flag gives an action that is not equal
         * to the original.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RecorderAction) return false

            if (uuid != other.uuid) return false
            if (task != other.task) return false
            if (skipRevealEffect != other.skipRevealEffect) return false
            if (restoringFromStartup != other.restoringFromStartup) return false
            if (draftEnabled != other.draftEnabled) return false
            if (medicalMode != other.medicalMode) return false
            if (qrCodeEnabled != other.qrCodeEnabled) return false
            if (confirmUploadEnabled != other.confirmUploadEnabled) return false
            if (disablePatientSearch != other.disablePatientSearch) return false
            if (disablePatientDateFilter != other.disablePatientDateFilter) return false

            return true
        }

        /**
         * Folds ten fields in declaration order with the 31 multiplier; reordering the fields
         * changes the hashes but not equality.
         */
        override fun hashCode(): Int {
            var result = uuid?.hashCode() ?: 0
            result = 31 * result + (task?.hashCode() ?: 0)
            result = 31 * result + (if (skipRevealEffect) 1 else 0)
            result = 31 * result + (if (restoringFromStartup) 1 else 0)
            result = 31 * result + (if (draftEnabled) 1 else 0)
            result = 31 * result + (if (medicalMode) 1 else 0)
            result = 31 * result + (if (qrCodeEnabled) 1 else 0)
            result = 31 * result + (if (confirmUploadEnabled) 1 else 0)
            result = 31 * result + (if (disablePatientSearch) 1 else 0)
            result = 31 * result + (if (disablePatientDateFilter) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ActionGlobalRecorder(uuid=$uuid, task=$task, skipRevealEffect=$skipRevealEffect, restoringFromStartup=$restoringFromStartup, draftEnabled=$draftEnabled, medicalMode=$medicalMode, qrCodeEnabled=$qrCodeEnabled, confirmUploadEnabled=$confirmUploadEnabled, disablePatientSearch=$disablePatientSearch, disablePatientDateFilter=$disablePatientDateFilter)"
        }
    }

    /**
     * No defaults here; warningDialog supplies 0 and true when the caller leaves them out.
     */
    private class WarningDialogAction(
        private val title: String,
        private val description: String,
        private val positiveButtonTextId: Int,
        private val cancelable: Boolean,
    ) : NavDirections {
        /**
         * positiveButtonTextId is always written, including when it is 0.
         */
        override fun getArguments() = Bundle().apply {
            putString("title", title)
            putString("description", description)
            putInt("positiveButtonTextId", positiveButtonTextId)
            putBoolean("cancelable", cancelable)
        }

        override fun getActionId() = R.id.action_warning_dialog

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is WarningDialogAction) return false

            if (title != other.title) return false
            if (description != other.description) return false
            if (positiveButtonTextId != other.positiveButtonTextId) return false
            if (cancelable != other.cancelable) return false

            return true
        }

        /**
         * Example with title hash 1, description hash 1, id 0 and cancelable true: 1, then 32,
         * then 992, then 31*992+1 = 30753.
         */
        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + description.hashCode()
            result = 31 * result + positiveButtonTextId
            result = 31 * result + (if (cancelable) 1 else 0)
            return result
        }

        /**
         * Gives the same kind of debug text as the other actions, written here as an expression
         * body.
         */
        override fun toString() =
            "ActionWarningDialog(title=$title, description=$description, positiveButtonTextId=$positiveButtonTextId, cancelable=$cancelable)"
    }
}
