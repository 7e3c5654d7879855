/*
 * Implements RecorderNavigator with the host fragment's NavController. It chooses between two sets
 * of generated actions: TabletDialogActions when the host is a NavHostFragment, and
 * RecorderDialogActions otherwise. Each observable method calls the observeResult extension with
 * the observer, lifecycle owner and the dialog's tag, then navigates. The delete dialog adds a
 * destination guard, and the subject and permission dialogs always use the recorder actions.
 * openFileChooser bypasses navigation and starts a system chooser from the fragment. setFragment
 * must be called before any method, since both the host-type check and the lazy controller read
 * the fragment.
 */
package app.navigation

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.RecorderDialogActions
import com.garmevex.dictate.TabletDialogActions
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.ui.dialog.CameraPhotoDialog
import com.garmevex.dictate.ui.dialog.CustomSubjectDialog
import com.garmevex.dictate.ui.dialog.DeleteRecordingDialog
import com.garmevex.dictate.ui.dialog.DocumentTypeDialog
import com.garmevex.dictate.ui.dialog.GroupDialog
import com.garmevex.dictate.ui.dialog.PermissionsDefaultDialog
import com.garmevex.dictate.ui.dialog.PriorityDialog
import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog
import com.garmevex.dictate.ui.dialog.SubjectDialog
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.speech.write.R

class RecorderNavigatorImpl : RecorderNavigator {

    /**
     * Set once per host. Every method reads it, and openFileChooser also uses it directly as the
     * receiver of the activity result.
     */
    private lateinit var _fragment: Fragment

    private val fragment: Fragment
        get() = _fragment

    override fun setFragment(fragment: Fragment) {
        _fragment = fragment
    }

    // Hosts that are a NavHostFragment use their own set of navigation actions.
    private fun isNavHostFragment() = fragment is NavHostFragment

    /**
     * Cached on first access, whereas isNavHostFragment checks the current fragment on each call,
     * so only the first fragment's controller is ever used.
     */
    private val navController by lazy { fragment.findNavController() }

    override fun showDocumentTypeDialog(
        cx: Int,
        cy: Int,
        groupId: Int,
        selectedDocumentTypeId: Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        // observeResult is called first in both branches. The two branches pass the same five
        // arguments and differ only in which generated action set they use.
        navController.observeResult(viewLifecycleOwner, observer, DocumentTypeDialog.getTag())
        if (isNavHostFragment()) {
            navController.navigate(
                TabletDialogActions.actionRecorderTabletToDocumentType(
                    cx,
                    cy,
                    groupId,
                    selectedDocumentTypeId,
                    passiveMode
                )
            )
        } else {
            navController.navigate(
                RecorderDialogActions.actionRecorderToDocumentType(
                    cx,
                    cy,
                    groupId,
                    selectedDocumentTypeId,
                    passiveMode
                )
            )
        }
    }

    override fun showPriorityDialog(
        cx: Int,
        cy: Int,
        selectedPriorityId: Int,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        navController.observeResult(viewLifecycleOwner, observer, PriorityDialog.getTagName())
        if (isNavHostFragment()) {
            navController.navigate(
                TabletDialogActions.actionRecorderTabletToPriority(
                    cx,
                    cy,
                    selectedPriorityId
                )
            )
        } else {
            navController.navigate(
                RecorderDialogActions.actionRecorderToPriority(
                    cx,
                    cy,
                    selectedPriorityId
                )
            )
        }
    }

    override fun showDeleteRecordingDialog(
        title: String,
        description: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        // If the controller is on any other destination, or has none (a null id compares unequal),
        // the method returns before registering the observer, so that observer receives nothing
        // for this call.
        if (navController.currentDestination?.id != R.id.recorderFragment) {
            return
        }
        navController.observeResult(
            viewLifecycleOwner,
            observer,
            DeleteRecordingDialog.getClassName()
        )
        navController.navigate(
            RecorderDialogActions.actionDeleteRecordingDialog(
                title,
                description
            )
        )
    }

    override fun showSubjectDialog(
        uuid: String,
        subject: Subject?,
        medicalMode: Boolean,
        qrCodeEnabled: Boolean,
        disablePatientSearch: Boolean,
        disablePatientDateFilter: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Subject>
    ) {
        // There is no host check here: the subject dialog is always reached through
        // RecorderDialogActions, with all six arguments forwarded and subject possibly null.
        navController.observeResult(viewLifecycleOwner, observer, SubjectDialog.TAG)
        navController.navigate(
            RecorderDialogActions.actionSubjectDialog(
                uuid,
                subject,
                medicalMode,
                qrCodeEnabled,
                disablePatientSearch,
                disablePatientDateFilter
            )
        )
    }

    override fun showCameraPhotoDialog(viewLifecycleOwner: LifecycleOwner, observer: Observer<Uri?>) {
        navController.observeResult(viewLifecycleOwner, observer, CameraPhotoDialog.TAG)
        // CameraPhotoDialog's tag is used for both branches, so the same Uri? observer serves the
        // tablet action and the recorder action.
        if (isNavHostFragment()) {
            navController.navigate(TabletDialogActions.actionRecorderTabletToCameraPhoto())
        } else {
            navController.navigate(RecorderDialogActions.actionRecorderToCameraPhoto())
        }
    }

    override fun showGroupDialog(
        cx: Int,
        cy: Int,
        groupId: Int,
        passiveMode: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        navController.observeResult(viewLifecycleOwner, observer, GroupDialog.tag)
        if (isNavHostFragment()) {
            navController.navigate(TabletDialogActions.actionRecorderTabletToGroup(cx, cy, passiveMode))
        } else {
            navController.navigate(RecorderDialogActions.actionRecorderToGroup(cx, cy, passiveMode))
        }
    }

    override fun showPermissionsDialog(
        enabled: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        // The permission prompt is keyed by PermissionsDefaultDialog's class name and, like the
        // subject dialog, ignores the host type.
        navController.observeResult(viewLifecycleOwner, observer, PermissionsDefaultDialog.getClassName())
        navController.navigate(
            RecorderDialogActions.actionPermissionsDefaultDialog(enabled)
        )
    }

    override fun showCustomSubjectDialog(
        subject: Subject?,
        rememberSubjects: Boolean,
        qrCodeEnabled: Boolean,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<CustomSubjectDialog.Companion.Result>
    ) {
        navController.observeResult(viewLifecycleOwner, observer, CustomSubjectDialog.TAG)
        // Both branches carry subject, rememberSubjects and qrCodeEnabled unchanged; subject may
        // be null.
        if (isNavHostFragment()) {
            navController.navigate(
                TabletDialogActions.actionTabletCustomSubjectDialog(subject, rememberSubjects, qrCodeEnabled)
            )
        } else {
            navController.navigate(
                RecorderDialogActions.actionCustomSubjectDialog(subject, rememberSubjects, qrCodeEnabled)
            )
        }
    }

    override fun showRecorderTaskAttachmentDialog(
        cx: Int,
        cy: Int,
        uuid: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<RecorderTaskAttachmentDialog.AttachmentAction>
    ) {
        // Keyed by RecorderTaskAttachmentDialog.tag; the tablet action and the recorder action
        // take the same cx, cy and uuid.
        navController.observeResult(viewLifecycleOwner, observer, RecorderTaskAttachmentDialog.tag)
        if (isNavHostFragment()) {
            navController.navigate(
                TabletDialogActions.actionRecorderTabletTaskAttachmentDialog(cx, cy, uuid)
            )
        } else {
            navController.navigate(
                RecorderDialogActions.actionRecorderTaskAttachmentDialog(cx, cy, uuid)
            )
        }
    }

    override fun openFileChooser() {
        val fileIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
        }
        val chooseFile = Intent.createChooser(fileIntent, "Choose a file")
        @Suppress("DEPRECATION")
        _fragment.startActivityForResult(
            chooseFile,
            RecorderFragment.requestCode
        )
    }
}
