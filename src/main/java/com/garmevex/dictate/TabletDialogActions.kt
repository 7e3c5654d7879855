/*
 * Builds the navigation directions for dialogs and the camera screen opened from the tablet
 * recorder layout. Callers go through the companion factory, which wraps parameters in private
 * NavDirections data classes. Their getArguments methods write the same bundle keys as the
 * recorder directions: cx, cy, GroupId, SelectedDocumentTypeId, PRIORITY_VALUE,
 * GroupDialogPassiveMode, subject, medicalMode, qrCodeEnabled and uuid. That lets a destination
 * dialog read its arguments the same way whichever layout opened it.
 */
package com.garmevex.dictate

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.speech.write.R
import java.io.Serializable

@Suppress("unused")
class TabletDialogActions {

    /**
     * Each factory function returns NavDirections, which keeps the private action classes hidden
     * from callers.
     */
    companion object TabletDialogActionFactory {

        /**
         * The short parameter names cX and cY are mapped to centerX and centerY and end up in the
         * bundle as cx and cy.
         */
        fun actionRecorderTabletToPriority(
            cX: Int,
            cY: Int,
            priorityValue: Int
        ): NavDirections {
            return ActionRecorderTabletToPriority(
                centerX = cX,
                centerY = cY,
                priorityValue = priorityValue
            )
        }

        fun actionTabletCustomSubjectDialog(subject: Subject?, medicalMode: Boolean, qrCodeEnabled: Boolean): NavDirections =
            ActionTabletCustomSubjectDialog(subject = subject, medicalMode = medicalMode, qrCodeEnabled = qrCodeEnabled)

        /**
         * The dialogPassiveMode parameter becomes groupDialogPassiveMode and is stored under
         * GroupDialogPassiveMode.
         */
        fun actionRecorderTabletToGroup(centerX: Int, centerY: Int, dialogPassiveMode: Boolean): NavDirections {
            return ActionRecorderTabletToGroup(
                centerX = centerX, centerY = centerY,
                groupDialogPassiveMode = dialogPassiveMode)
        }

        fun actionRecorderTabletToDocumentType(
            centerX: Int,
            centerY: Int,
            groupId: Int,
            selectedDocumentTypeId: Int,
            documentTypeDialogPassiveMode: Boolean
        ): NavDirections {
            return ActionRecorderTabletToDocumentType(
                centerX = centerX,
                centerY = centerY,
                groupId = groupId,
                selectedDocumentTypeId = selectedDocumentTypeId,
                documentTypeDialogPassiveMode = documentTypeDialogPassiveMode
            )
        }

        /**
         * This action takes no arguments, so ActionOnlyNavDirections supplies an empty Bundle for
         * the tablet camera action.
         */
        fun actionRecorderTabletToCameraPhoto(): NavDirections =
            ActionOnlyNavDirections(
                R.id.action_recorder_tablet_to_camera_photo
            )

        /**
         * Only the centre point and the uuid are carried to the attachment dialog.
         */
        fun actionRecorderTabletTaskAttachmentDialog(
            centerX: Int,
            centerY: Int,
            uuid: String
        ): NavDirections = ActionTabletRecorderTaskAttachmentDialog(
            centerX = centerX,
            centerY = centerY,
            uuid = uuid
        )

    }

    /**
     * Value-based equality from the data class means two priority directions with the same centre
     * and value compare equal.
     */
    private data class ActionRecorderTabletToPriority(
        val centerX: Int,
        val centerY: Int,
        val priorityValue: Int
    ) : NavDirections {
        /**
         * The priority is stored under PRIORITY_VALUE. For example, priorityValue 2 with centre
         * 50,60 gives cx=50, cy=60 and PRIORITY_VALUE=2.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("cx", this.centerX)
                result.putInt("cy", this.centerY)
                result.putInt("PRIORITY_VALUE", this.priorityValue)
                return result
            }

        override fun getActionId(): Int = R.id.action_recorder_tablet_to_priority

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderTabletToPriority(cx=$centerX, cy=$centerY, PRIORITYVALUE=$priorityValue)"
    }

    /**
     * Carries five values to the document type dialog: the centre point, the group id, the
     * preselected document type id and the passive-mode flag.
     */
    private data class ActionRecorderTabletToDocumentType(
        val centerX: Int,
        val centerY: Int,
        val groupId: Int,
        val selectedDocumentTypeId: Int,
        val documentTypeDialogPassiveMode: Boolean
    ) : NavDirections {
        /**
         * Each call returns a fresh Bundle whose keys match those of the recorder document type
         * action.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("cx", this.centerX)
                result.putInt("cy", this.centerY)
                result.putInt("GroupId", this.groupId)
                result.putInt("SelectedDocumentTypeId", this.selectedDocumentTypeId)
                result.putBoolean("DocumentTypeDialogPassiveMode",
                    this.documentTypeDialogPassiveMode)
                return result
            }

        override fun getActionId(): Int = R.id.action_recorder_tablet_to_document_type

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderTabletToDocumentType(cx=$centerX, cy=$centerY, GroupId=$groupId" +
                ", SelectedDocumentTypeId=$selectedDocumentTypeId, DocumentTypeDialogPassiveMode=$documentTypeDialogPassiveMode)"
    }

    /**
     * Holds the centre point and passive-mode flag for the group dialog.
     */
    private data class ActionRecorderTabletToGroup(
        val centerX: Int,
        val centerY: Int,
        val groupDialogPassiveMode: Boolean
    ) : NavDirections {
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("cx", this.centerX)
                result.putInt("cy", this.centerY)
                result.putBoolean("GroupDialogPassiveMode", this.groupDialogPassiveMode)
                return result
            }

        override fun getActionId(): Int = R.id.action_recorder_tablet_to_group

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderTabletToGroup(cx=$centerX, cy=$centerY, GroupDialogPassiveMode=$groupDialogPassiveMode)"
    }

    private data class ActionTabletCustomSubjectDialog(
        val subject: Subject?,
        val medicalMode: Boolean,
        val qrCodeEnabled: Boolean
    ) : NavDirections {
        /**
         * The subject is stored as Parcelable or Serializable according to Subject's class, even
         * when the value is null. If Subject implements neither interface, the subject key is
         * omitted.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Subject::class.java)) {
                    result.putParcelable("subject", this.subject as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Subject::class.java)) {
                    result.putSerializable("subject", this.subject as Serializable?)
                }
                // The mode flags are always written, whether or not a subject key was stored.
                result.putBoolean("medicalMode", this.medicalMode)
                result.putBoolean("qrCodeEnabled", this.qrCodeEnabled)
                return result
            }

        override fun getActionId(): Int = R.id.action_tablet_custom_subject_dialog
    }

    /**
     * Keeps the centre point and uuid for the attachment dialog opened from the tablet layout.
     */
    private data class ActionTabletRecorderTaskAttachmentDialog(
        val centerX: Int,
        val centerY: Int,
        val uuid: String
    ) : NavDirections {

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("cx", this.centerX)
                result.putInt("cy", this.centerY)
                result.putString("uuid", this.uuid)
                return result
            }

        /**
         * This resolves to the same action id that the recorder attachment direction returns, so
         * both lead to that one action in the graph.
         */
        override fun getActionId(): Int = R.id.action_recorder_task_attachment_dialog

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderTaskAttachmentDialog(cx=$centerX, cy=$centerY, uuid=$uuid)"
    }
}
