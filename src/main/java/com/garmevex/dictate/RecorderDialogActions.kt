/*
 * Builds the navigation directions for the dialogs and the camera screen reached from the recorder
 * screen. Callers use the companion factory, which wraps its arguments in a private data class
 * that implements NavDirections. The navigation component then reads getActionId to pick the
 * action and getArguments to get a Bundle. The keys in that Bundle have to match the argument
 * names the destination dialogs read. A Subject argument is written as Parcelable or Serializable
 * depending on which interface the Subject class implements at runtime. Since the action classes
 * are private, outside code can obtain them only through the factory.
 */
package com.garmevex.dictate

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.speech.write.R
import java.io.Serializable

class RecorderDialogActions {

    /**
     * Each factory function returns its action typed as NavDirections, so callers depend on the
     * interface and never on the private classes.
     */
    companion object RecorderDialogActionFactory {
        /**
         * Group and document type ids are forwarded without any checks, so a value such as -1
         * reaches the dialog unchanged under its bundle key.
         */
        fun actionRecorderToDocumentType(
            centerX: Int, centerY: Int, groupId: Int,
            selectedDocumentTypeId: Int, documentTypeDialogPassiveMode: Boolean
        ): NavDirections {
            return ActionRecorderToDocumentType(
                centerX = centerX, centerY = centerY,
                groupId = groupId, selectedDocumentTypeId = selectedDocumentTypeId,
                documentTypeDialogPassiveMode = documentTypeDialogPassiveMode
            )
        }

        /**
         * Both strings go to the delete dialog verbatim; nothing here trims or localizes them.
         */
        fun actionDeleteRecordingDialog(title: String, description: String): NavDirections =
            ActionDeleteRecordingDialog(title = title, description = description)

        fun actionRecorderTaskAttachmentDialog(centerX: Int, centerY: Int, uuid: String): NavDirections =
            ActionRecorderTaskAttachmentDialog(centerX = centerX, centerY = centerY, uuid = uuid)

        fun actionRecorderToPriority(centerX: Int, centerY: Int, priorityValue: Int): NavDirections =
            ActionRecorderToPriority(centerX = centerX, centerY = centerY, priorityValue = priorityValue)

        fun actionRecorderToGroup(centerX: Int, centerY: Int, groupDialogPassiveMode: Boolean): NavDirections =
            ActionRecorderToGroup(centerX = centerX, centerY = centerY, groupDialogPassiveMode = groupDialogPassiveMode)

        /**
         * A null subject is allowed and passed through, and getArguments decides how it is stored.
         */
        fun actionCustomSubjectDialog(subject: Subject?, medicalMode: Boolean, qrCodeEnabled: Boolean): NavDirections =
            ActionCustomSubjectDialog(subject = subject, medicalMode = medicalMode, qrCodeEnabled = qrCodeEnabled)

        /**
         * No arguments are needed here, so the library's ActionOnlyNavDirections pairs the camera
         * action id with an empty Bundle.
         */
        fun actionRecorderToCameraPhoto(): NavDirections =
            ActionOnlyNavDirections(R.id.action_recorder_to_camera_photo)

        fun actionPermissionsDefaultDialog(showOpenSettings: Boolean): NavDirections =
            ActionPermissionsDefaultDialog(showOpenSettings = showOpenSettings)

        /**
         * The uuid is stored as a String under uuid next to the same subject and mode flags as the
         * custom subject dialog, plus two flags that switch off patient search and date filtering.
         */
        fun actionSubjectDialog(
            uuid: String, subject: Subject?, medicalMode: Boolean, qrCodeEnabled: Boolean,
            disablePatientSearch: Boolean, disablePatientDateFilter: Boolean
        ): NavDirections {
            return ActionSubjectDialog(
                uuid = uuid, subject = subject, medicalMode = medicalMode, qrCodeEnabled = qrCodeEnabled,
                disablePatientSearch = disablePatientSearch, disablePatientDateFilter = disablePatientDateFilter
            )
        }

    }

    /**
     * As a data class it gets value-based equals and hashCode, so two directions built from the
     * same five values compare equal.
     */
    private data class ActionRecorderToDocumentType(
        val centerX: Int,
        val centerY: Int,
        val groupId: Int,
        val selectedDocumentTypeId: Int,
        val documentTypeDialogPassiveMode: Boolean
    ) : NavDirections {
        /**
         * A new Bundle is built on every call, so a receiver that edits it cannot change this
         * object. For example, centerX 120 and centerY 340 come back under cx and cy, not under
         * the property names.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("cx", this.centerX)
                result.putInt("cy", this.centerY)
                result.putInt("GroupId", this.groupId)
                result.putInt("SelectedDocumentTypeId", this.selectedDocumentTypeId)
                result.putBoolean("DocumentTypeDialogPassiveMode", this.documentTypeDialogPassiveMode)
                return result
            }

        /**
         * The action id decides which destination the navigation controller opens, so it has to
         * exist in the navigation graph that the recorder uses.
         */
        override fun getActionId(): Int = R.id.action_recorder_to_document_type

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderToDocumentType(cx=$centerX, cy=$centerY, GroupId=$groupId, SelectedDocumentTypeId=" +
                "$selectedDocumentTypeId, DocumentTypeDialogPassiveMode=$documentTypeDialogPassiveMode)"
    }

    /**
     * Both title and description are non-null here, so putString never stores null for these keys.
     */
    private data class ActionDeleteRecordingDialog(
        val title: String,
        val description: String
    ) : NavDirections {
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("title", this.title)
                result.putString("description", this.description)
                return result
            }

        override fun getActionId(): Int = R.id.action_delete_recording_dialog
    }

    /**
     * The centre point and the attachment uuid are the only inputs. The uuid is stored as a String
     * and the coordinates as Ints.
     */
    private data class ActionRecorderTaskAttachmentDialog(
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

        override fun getActionId(): Int = R.id.action_recorder_task_attachment_dialog

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderTaskAttachmentDialog(cx=$centerX, cy=$centerY, uuid=$uuid)"
    }

    /**
     * The priority value is stored under the upper-case key PRIORITY_VALUE, so the receiving
     * dialog has to read it with exactly that spelling.
     */
    private data class ActionRecorderToPriority(
        val centerX: Int,
        val centerY: Int,
        val priorityValue: Int
    ) : NavDirections {
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putInt("cx", this.centerX)
                result.putInt("cy", this.centerY)
                result.putInt("PRIORITY_VALUE", this.priorityValue)
                return result
            }

        override fun getActionId(): Int = R.id.action_recorder_to_priority

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderToPriority(cx=$centerX, cy=$centerY, PRIORITYVALUE=$priorityValue)"
    }

    /**
     * The passive-mode flag is stored under GroupDialogPassiveMode together with the cx and cy
     * centre point.
     */
    private data class ActionRecorderToGroup(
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

        override fun getActionId(): Int = R.id.action_recorder_to_group

        // Reports the navigation argument names
        override fun toString(): String =
            "ActionRecorderToGroup(cx=$centerX, cy=$centerY, GroupDialogPassiveMode=$groupDialogPassiveMode)"
    }

    private data class ActionCustomSubjectDialog(
        val subject: Subject?, val medicalMode: Boolean, val qrCodeEnabled: Boolean
    ) : NavDirections {
        /**
         * The branch depends on Subject's class and not on the value, so a null subject is still
         * written under subject as a null Parcelable or Serializable. If Subject implements
         * neither interface, the subject key is left out and the receiver finds it missing.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Subject::class.java)) {
                    result.putParcelable("subject", this.subject as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Subject::class.java)) {
                    result.putSerializable("subject", this.subject as Serializable?)
                }
                // These flags are written whichever subject branch ran.
                result.putBoolean("medicalMode", this.medicalMode)
                result.putBoolean("qrCodeEnabled", this.qrCodeEnabled)
                return result
            }

        override fun getActionId(): Int = R.id.action_custom_subject_dialog
    }

    private data class ActionPermissionsDefaultDialog(
        val showOpenSettings: Boolean
    ) : NavDirections {
        /**
         * This one flag is the whole argument set for the permissions dialog.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("showOpenSettings", this.showOpenSettings)
                return result
            }


        override fun getActionId(): Int = R.id.action_permissions_default_dialog
    }

    private data class ActionSubjectDialog(
        val uuid: String, val subject: Subject?, val medicalMode: Boolean, val qrCodeEnabled: Boolean, val disablePatientSearch: Boolean, val disablePatientDateFilter: Boolean
    ) : NavDirections {
        /**
         * The subject follows the same class-based Parcelable or Serializable rule as the custom
         * subject action, and the uuid is written first under uuid.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("uuid", this.uuid)
                if (Parcelable::class.java.isAssignableFrom(Subject::class.java)) {
                    result.putParcelable("subject", this.subject as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(Subject::class.java)) {
                    result.putSerializable("subject", this.subject as Serializable?)
                }
                result.putBoolean("medicalMode", this.medicalMode)
                result.putBoolean("qrCodeEnabled", this.qrCodeEnabled)
                result.putBoolean("disablePatientSearch", this.disablePatientSearch)
                result.putBoolean("disablePatientDateFilter", this.disablePatientDateFilter)
                return result
            }

        override fun getActionId(): Int = R.id.action_subject_dialog
    }
}
