/*
 * Declares the navigation contract for a task detail screen. Callers set the host fragment first,
 * then either go back or open screens whose outcome reaches them through an Observer tied to a
 * lifecycle owner. That outcome is an updated TaskDetail?, a send-back result or a Boolean.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.ui.dialog.SendBackDocumentDialog

interface TaskDetailNavigator {

    fun setFragment(fragment: Fragment)

    fun navigateBack()

    fun showTaskDetail(taskId: Int, taskDetail: TaskDetail, viewLifecycleOwner: LifecycleOwner, observer: Observer<TaskDetail?>)

    fun showSendBackDocumentDialog(
        uuid: String,
        viewLifecycleOwner: LifecycleOwner,
        observer: Observer<SendBackDocumentDialog.Companion.Result?>
    )

    fun showConfirmDialog(enabled : Boolean, viewLifecycleOwner: LifecycleOwner, observer: Observer<Boolean>)

    fun showLoadingIndicator(viewLifecycleOwner: LifecycleOwner, observer: Observer<Boolean>)
}
