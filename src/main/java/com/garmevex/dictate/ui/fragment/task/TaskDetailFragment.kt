package com.garmevex.dictate.ui.fragment.task

import android.view.LayoutInflater
import android.view.ViewGroup
import base.BaseBindingFragment
import com.google.android.material.snackbar.Snackbar
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.task.TaskDetailPresenter
import com.garmevex.speech.write.R
import app.ui.binding.TaskDetailBinding
import java.text.SimpleDateFormat
import java.util.Locale

class ErrorMessageRunnable(
    private val taskDetailFragment: TaskDetailFragment,
    private val errorMessage: ErrorMessage
) : Runnable {

    /**
     * A posted error may run after the fragment is gone, so it is handled only while ready()
     * holds.
     */
    override fun run() {
        if (taskDetailFragment.ready()) {
            taskDetailFragment.handleError(errorMessage)
        }
    }
}


class TaskDetailFragment : BaseBindingFragment<TaskDetailBinding>(),
    TaskDetailPresenter.TaskDetailView {

    /**
     * Month abbreviations follow the device locale. The lazy instance belongs to this fragment,
     * since SimpleDateFormat is not thread-safe.
     */
    private val shortDateFormat by lazy {
        SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
    }

    private val isoDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss.sss'Z'", Locale.getDefault())
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> TaskDetailBinding =
        { inflater, group, _ -> TaskDetailBinding.inflate(inflater, group, false) }

    private val unknownPlaybackError: Int by lazy {
        R.string.unknown_playback_error
    }

    private val serverDiedPlaybackError: Int by lazy {
        R.string.server_died_playback_error
    }

    class SnackbarCallback(val taskDetailFragment: TaskDetailFragment) : Snackbar.Callback() {

        /**
         * The dialog navigator is reset on every dismissal, whatever the event: swipe, timeout or
         * action.
         */
        override fun onDismissed(snackBar: Snackbar, event: Int) {
            super.onDismissed(snackBar, event)
            taskDetailFragment.dialogNavigator.resetState()
            taskDetailFragment.dialogNavigator.resetState()
        }
    }
}
