/*
 * Implements TaskAttachmentNavigator with the NavController of the fragment passed to setFragment,
 * resolved lazily on first navigation and then kept. openTaskAttachment navigates to the image
 * viewer action with the attachment as its argument. showCameraPhotoDialog first hands its
 * observer to observeResult under CameraPhotoDialog.TAG, then navigates.
 */
package app.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.ui.dialog.CameraPhotoDialog
import app.navigation.directions.AttachmentDirections

class TaskAttachmentNavigatorImpl : TaskAttachmentNavigator {

    private lateinit var _fragment: Fragment

    private val fragment: Fragment
        get() = _fragment

    override fun setFragment(fragment: Fragment) {
        _fragment = fragment
    }

    /**
     * Throws if used before setFragment, because the lazy initializer reads the lateinit fragment.
     */
    private val navController by lazy { fragment.findNavController() }

    override fun openTaskAttachment(taskAttachment: TaskAttachment) {
        navController.navigate(
            AttachmentDirections.imageViewerAction(taskAttachment)
        )
    }

    override fun showCameraPhotoDialog(viewLifecycleOwner: LifecycleOwner, observer: Observer<Uri?>) {
        observeResult(navController, viewLifecycleOwner, observer, CameraPhotoDialog.TAG)
        navController.navigate(AttachmentDirections.cameraPhotoAction())
    }
}
