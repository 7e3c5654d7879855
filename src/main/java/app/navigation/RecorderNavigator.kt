/*
 * Declares the dialogs and pickers the recorder screen opens, each paired with an Observer for its
 * result. Document type, priority and group dialogs return Int ids, the delete and permission
 * prompts return Boolean, and the others return a Subject or a dialog-specific result type.
 * Callers set the host fragment first. openFileChooser takes no observer, so its outcome does not
 * come back through this interface.
 */
package app.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog

interface RecorderNavigator {

    fun setFragment(fragment: Fragment)
    fun showDocumentTypeDialog(
        cx: Int,
        cy: Int,
        groupId: Int,
        selectedDocumentTypeId: Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showPriorityDialog(
        cx: Int,
        cy: Int,
        selectedPriorityId: Int,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    /**
     * Callers should expect that the observer may never fire, because the implementation opens
     * this dialog only while the recorder destination is current.
     */
    fun showDeleteRecordingDialog(
        title: String,
        description: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    fun showSubjectDialog(
        uuid: String,
        subject: Subject?,
        medicalMode: Boolean,
        qrCodeEnabled: Boolean,
        disablePatientSearch: Boolean,
        disablePatientDateFilter: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Subject>
    )

    fun showCameraPhotoDialog(viewLifecycleOwner: LifecycleOwner, observer: Observer<Uri?>)

    fun showGroupDialog(
        cx: Int,
        cy: Int,
        groupId: Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    )

    fun showPermissionsDialog(
        enabled: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    )

    fun showCustomSubjectDialog(
        subject: Subject?,
        rememberSubjects: Boolean,
        qrCodeEnabled: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<CustomSubjectDialog.Companion.Result>
    )

    /**
     * cx and cy are forwarded with uuid to the dialog, and the chosen AttachmentAction comes back
     * through observer.
     */
    fun showRecorderTaskAttachmentDialog(
        cx: Int,
        cy: Int,
        uuid: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<RecorderTaskAttachmentDialog.AttachmentAction>
    )

    fun openFileChooser()
}
