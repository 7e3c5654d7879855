/*
 * Declares navigation from a task's attachment screen: opening one attachment, and a camera dialog
 * whose Uri? result, which may be null, goes to observer. setFragment comes first.
 */
package app.navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.TaskAttachment

interface TaskAttachmentNavigator {

    fun setFragment(fragment: Fragment)
    fun openTaskAttachment(taskAttachment: TaskAttachment)

    fun showCameraPhotoDialog(viewLifecycleOwner: LifecycleOwner, observer: Observer<Uri?>)
}
