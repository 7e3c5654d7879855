/*
 * Shows the user's draft tasks from DraftPresenter, switching between a list container and a
 * placeholder as the presenter reports loaded or empty tasks. In onCreate, a Dagger component
 * injects the presenter before the fragment attaches itself as its view, and the presenter is then
 * resumed and paused with the fragment. Row and play/pause clicks open the task in HomeActivity. A
 * priority click shows TaskDraftDialog after a delay, and PriorityResultListener turns the
 * dialog's action into a priority change, a discard confirmation or an audio mix for upload. A
 * mixed recording's uuid is sent to RecorderUploadService, while the parent HomeFragment, through
 * TabCallback, receives the draft count and upload status.
 */
package app.approval

import app.task.adapter.TaskListAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.SimpleItemAnimator
import base.BaseBindingFragment
import app.ui.binding.DraftFragmentBinding
import app.callback.ChildTabListener
import app.callback.ItemClickListener
import app.callback.TaskActionCallback
import app.callback.TabCallback
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.home.DraftPresenter
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.dialog.DeleteTaskDialog
import com.garmevex.dictate.ui.dialog.TaskDraftDialog
import com.garmevex.dictate.ui.fragment.home.HomeFragment
import com.garmevex.speech.write.R
import decoration.DividerDecoration
import app.di.DraftDependencyComponent
import app.di.ItemCallback
import base.app
import app.injection.DraftModule
import javax.inject.Inject
import app.navigation.removeResult
import app.util.AnalyticsHelper
import app.util.UserSettingsQueries
import app.util.getFilesDirPath

class DraftFragment : BaseBindingFragment<DraftFragmentBinding>(), DraftPresenter.DraftView,
    ChildTabListener {

    /**
     * Stays null until onCreate injects it, so every use goes through a null-safe call.
     */
    @JvmField
    @Inject
    var presenter: DraftPresenter? = null

    /** Dagger component built lazily for this fragment. **/
    private val draftComponent: ItemCallback by lazy {
        // Built on first access from the application's app component, then reused for the
        // fragment's lifetime.
        DraftDependencyComponent.newBuilder()
            .appComponent(app(this).appComponent())
            .draftModule(DraftModule())
            .build()
    }

    /** Screen location of the view that opened the priority dialog. **/
    private val location: IntArray = IntArray(2)

    /**
     * Handles the buttons inside a task row; the priority button opens a dialog and the play/pause
     * button opens the task.
     */
    private val taskListener = object : TaskActionCallback {
        override fun onPriorityClick(
            position: Int,
            identifier: Int,
            rootView: View,
            view: View
        ) {
            // The runner checks again that the fragment is ready and added, because up to 300 ms
            // can pass before it runs; failures go to LoggerDelegate's emitter if one is set.
            try {
                //Display priority dialog
                Handler().postDelayed(
                    PriorityDialogRunner(this@DraftFragment, position, view),
                    300L
                )
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }

        // Opens the same screen as tapping the row, using the uuid of the task at that adapter
        // position.
        override fun onPlayPauseClick(position: Int) {
            presenter?.getTask(position)?.let { task ->
                (activity as HomeActivity?)?.openTask(task.uuid)
            }
        }
    }

    private val itemClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int, itemView: View) {
            presenter?.getTask(position)?.let { draft ->
                (activity as HomeActivity?)?.openTask(draft.uuid)
            }
        }
    }

    private var tabCallback: TabCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other parent leaves tabCallback null, and draft counts and upload status are then
        // dropped silently.
        if (parentFragment is HomeFragment) {
            tabCallback = parentFragment as TabCallback
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
        AnalyticsHelper.logScreenView(activity, "Draft screen")
    }

    override fun onPause() {
        // The presenter is paused before super.onPause, the reverse of the order used in onResume.
        presenter?.pause()
        super.onPause()
    }

    override fun onDetach() {
        tabCallback = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before attachView, otherwise presenter is still null and the view is
        // never attached.
        draftComponent.invoke(this)
        super.onCreate(savedInstanceState)
        presenter?.attachView(this)
    }

    override fun onDestroy() {
        tabCallback = null
        presenter?.destroy()
        super.onDestroy()
    }

    /**
     * Rechecks the presenter list rather than trusting the callback: a null list hides everything,
     * a non-empty list is shown as loaded, and only a truly empty list shows the placeholder texts
     * and reports a count of 0.
     */
    override fun onTasksEmpty() {
        if (isAdded) {
            val tasks = presenter?.tasks
            if (tasks == null) {
                binding?.container?.visibility = View.GONE
                binding?.placeholderView?.hide()
            } else if (tasks.isNotEmpty()) {
                onTasksLoaded()
            } else {
                binding?.container?.visibility = View.GONE
                binding?.placeholderView?.showTexts(
                    resources.getString(R.string.no_draft_task),
                    resources.getString(R.string.save_draft_message)
                )
                tabCallback?.updateDraftCount(0)
            }
        }
    }

    override fun onTaskQueueDeleted() {
        (activity as? HomeActivity)?.showDraftDeleted()
    }

    override fun onRecordingMixStarted(uuid: String) {
        tabCallback?.onUploadStatusChanged(true)
    }

    override fun onRecordingMixError(errorCode: Int) {
        (activity as? HomeActivity)?.showMixAborted()
    }

    /**
     * The upload service receives the mixed task's uuid under the "uuid" extra with the
     * "AddUpload" action; ContextCompat starts it as a foreground service on API 26 and later.
     */
    override fun onRecordingMixedToUpload(uuid: String) {
        //Add task to the service queue
        (activity as? HomeActivity)?.let { activity ->
            val addIntent = Intent(activity.applicationContext, RecorderUploadService::class.java)
            addIntent.action = "AddUpload"
            addIntent.putExtra("uuid", uuid)
            ContextCompat.startForegroundService(activity.applicationContext, addIntent)
        }
    }

    override fun showNoUser(dismissed: Boolean) {
        // Only dismisses the current dialog; the dismissed flag is not used.
        dialogNavigator.dismissDialog()
    }

    /**
     * The draft count is pushed to the parent even when the fragment is not added.
     */
    override fun onTasksLoaded() {
        //Update draft count
        presenter?.tasks?.let { tasks ->
            tabCallback?.updateDraftCount(tasks.size)
        }

        (activity)?.let { activity ->
            if (isAdded) {
                binding?.container?.visibility = View.VISIBLE
                binding?.placeholderView?.hide()
                val currentAdapter = binding?.recyclerView?.adapter
                // The decoration, adapter and layout manager are set up only once, on the first
                // load, so later loads only swap the data and dividers are not stacked.
                if (currentAdapter != null) {
                    //Update adapter
                    val tasks = presenter?.tasks ?: return
                    (currentAdapter as? TaskListAdapter)?.updateTasks(tasks)
                } else {
                    //Setup recycler view first
                    binding?.recyclerView?.addItemDecoration(
                        DividerDecoration(
                            activity, R.drawable.recycler_view_queue_divider,
                            activity.resources.getDimensionPixelOffset(R.dimen.task_height)
                        )
                    )

                    //Setup adapter
                    val resources = activity.resources
                    val adapter = TaskListAdapter(
                        activity, taskListener, itemClickListener,
                        TextAppearanceSpan(context, R.style.TaskTitle),
                        TextAppearanceSpan(context, R.style.TaskVidDob),
                        resources.getString(R.string.no_name),
                        resources.getString(R.string.try_again),
                        resources.getString(R.string.preparing_upload),
                        resources.getString(R.string.buffering_playback),
                        resources.getString(R.string.pending_upload),
                        resources.getString(R.string.unavailable_audio),
                        resources.getString(R.string.today)
                    )
                    presenter?.tasks?.let { tasks -> adapter.updateTasks(tasks) }
                    // Stable ids let the RecyclerView match rows across updateTasks calls.
                    adapter.setHasStableIds(true)

                    //Setup recycler view
                    binding?.recyclerView?.also { view ->
                        view.adapter = adapter
                        // The sticky layout manager takes the adapter so it can decide which items
                        // act as pinned headers.
                        view.layoutManager = StickyLayoutManager(view.context, adapter)
                        (view.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
                    }
                }
            }
        }
    }

    /**
     * Clears any stored DeleteTaskDialog result, then shows the discard confirmation; the task is
     * deleted only when that dialog delivers a result to the lambda.
     */
    private fun confirmDiscard(task: Task) {
        removeResult(this, DeleteTaskDialog.TAG)
        dialogNavigator.observeDialogResult(
            resources.getString(R.string.discard_draft),
            resources.getString(R.string.discard_draft_desc), this
        ) {
            presenter?.deleteTask(task)
        }
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DraftFragmentBinding =
        { inflater, group, _ -> DraftFragmentBinding.inflate(inflater, group, false) }

    /**
     * Nothing to refresh here; reloading happens in notifyChildrenUpdated.
     */
    override fun onChildrenRefreshed() {}

    /**
     * Hides both the list and the placeholder until the presenter reports again.
     */
    override fun resetChildFragments() {
        if (isAdded) {
            binding?.container?.visibility = View.GONE
            binding?.placeholderView?.hide()
        }
    }

    override fun notifyChildrenUpdated() {
        // Reuses resume so the presenter reloads the drafts.
        presenter?.resume()
    }

    /**
     * True once injection has set the presenter; PriorityDialogRunner checks it before touching
     * the presenter.
     */
    override fun ready(): Boolean = presenter != null
    override fun getFileDir(): String = app(this).getFilesDirPath()
    override fun opusComplexity(): OpusComplexity = UserSettingsQueries.getOpusComplexity()!!

    /**
     * Posted on a Handler from the priority click; it keeps a strong reference to the fragment
     * until it runs.
     */
    class PriorityDialogRunner(
        private val fragment: DraftFragment,
        private val position: Int,
        private val view: View
    ) : Runnable {
        override fun run() {
            if (fragment.ready() && fragment.isAdded) {
                // Nothing is shown if the position no longer maps to a task.
                fragment.presenter?.getTask(position)?.let { task ->
                    val taskQueueHaveLayers: Boolean =
                        fragment.presenter?.taskQueueHasLayers(position) ?: false
                    // Writes the clicked view's x and y into the shared location array, which sets
                    // where the dialog is placed.
                    view.getLocationOnScreen(fragment.location)
                    // Removes any stored TaskDraftDialog result before the dialog is opened again.
                    removeResult(fragment, TaskDraftDialog.TAG)
                    fragment.dialogNavigator.showTaskDraftDialog(
                        fragment.location[0], fragment.location[1], task.priority,
                        taskQueueHaveLayers, fragment, PriorityResultListener(fragment, position, task)
                    )
                }
            }
        }
    }

    /**
     * Keeps the task captured at click time, so actions can find it again even if the list has
     * changed.
     */
    class PriorityResultListener(
        private val fragment: DraftFragment,
        private val position: Int,
        private val task: Task
    ) : Observer<TaskDraftDialog.Companion.Action> {
        override fun onChanged(o: TaskDraftDialog.Companion.Action) {
            // Passed on as nullable so handleResult can take null, which matches no branch and
            // does nothing.
            handleResult(o as TaskDraftDialog.Companion.Action?)
        }

        /**
         * Returns -1 when the presenter or its list is null or the task is no longer in the list.
         */
        private fun currentPosition(): Int =
            fragment.presenter?.tasks?.indexOfFirst { it.uuid == task.uuid } ?: -1

        internal fun handleResult(o: TaskDraftDialog.Companion.Action?) {
            when {
                o is TaskDraftDialog.Companion.Action.PrioritySelected -> {
                    // position is looked up again from the task, since the list may have changed
                    // since the options button was clicked.
                    val current = currentPosition()
                    // For example, if the task was clicked at position 3 and an earlier draft was
                    // then removed, it is updated at index 2; a task that is gone gives -1 and is
                    // skipped.
                    if (current >= 0) fragment.presenter?.updateTaskPriority(current, o.priority.value)
                }
                o is TaskDraftDialog.Companion.Action.Delete -> {
                    // Resets the navigator's state before opening a second dialog from inside this
                    // result.
                    fragment.dialogNavigator.resetState()
                    fragment.confirmDiscard(task)
                }
                o is TaskDraftDialog.Companion.Action.Send -> {
                    // A deleted task gives -1 and returns before the processing message is shown.
                    val current = currentPosition()
                    if (current < 0) return
                    (fragment.activity as? HomeActivity)?.showTaskBeingProcessed()
                    fragment.presenter?.mixAudioToUpload(
                        current,
                        UserSettingsQueries.isDefaultEnabled(), UserSettingsQueries.isSupportedOnDevice()
                    )
                }
            }
        }
    }
}
