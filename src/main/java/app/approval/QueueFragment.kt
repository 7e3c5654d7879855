package app.approval

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import base.BaseBindingFragment
import app.callback.ChildEventListener
import app.callback.ChildRefreshable
import app.callback.ChildTabListener
import app.callback.HomeCallback
import app.callback.ItemClickListener
import app.callback.TabCallback
import app.callback.TaskActionCallback
import app.callback.TasksInterface
import decoration.DividerDecoration
import app.di.QueueComponent
import app.injection.ApiModule
import app.list.holder.TaskViewHolder
import callback.BaseView
import app.navigation.removeResult
import base.ComponentProvider
import app.task.adapter.TaskAdapter
import app.task.adapter.TaskCallback
import app.ui.binding.ListFragmentBinding
import app.util.AnalyticsHelper
import app.util.UserSettingsQueries
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.presenter.home.QueuePresenter
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.dialog.QueueTaskDialog
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.dictate.ui.fragment.home.HomeFragment
import com.garmevex.speech.write.R
import io.realm.Realm
import javax.inject.Inject

/**
 * This class is the QueueFragment, the user will use it to see his record queue,
 * upload task and discard task.
 */
class QueueFragment : BaseBindingFragment<ListFragmentBinding>(), QueuePresenter.QueueView, ChildEventListener,
        ChildRefreshable, ChildTabListener, BaseView {

    @Inject
    @JvmField
    var presenter: QueuePresenter? = null

    /// Interface to interact with the HomeActivity
    private var homeCallback: HomeCallback? = null
    private var tasksInterface: TasksInterface? = null

    ///Current parent interface for paging
    private var tabCallback: TabCallback? = null

    private val queueComponent by lazy {
        QueueComponent.builder()
                .appComponent(ComponentProvider.from(this).appComponent())
                .apiModule(ApiModule())
                .build()
    }

    // Screen location used to anchor the task menus
    private val screenLocation = IntArray(2)

    private val taskActionListener = object : TaskActionCallback {

        private fun onPriorityChosen(fragment: QueueFragment, position: Int, taskId: Int,
                                     action: TaskEditorDialog.Companion.Action) {

            when (action) {

                is TaskEditorDialog.Companion.Action.PriorityChosen -> {
                    // Only a row that is currently bound has a holder; for an off-screen row the
                    // `is` check fails and only the presenter update below runs.
                    val holder = binding?.recyclerView?.findViewHolderForAdapterPosition(position)
                    if (holder is TaskViewHolder) holder.dimPriorityButton()

                    fragment.presenter?.updateTaskPriority(taskId, action.priority.value)
                }

                is TaskEditorDialog.Companion.Action.Dismissed -> {
                    // Dismissing the editor without choosing a priority resets the task rather
                    // than leaving it unchanged.
                    fragment.presenter?.resetTask(taskId)
                }

            }

        }

        override fun onPlayPauseClick(position: Int) {
            try {
                val task = presenter?.getTask(position) ?: return

                when

                //Resume the upload process
                    (task.uploadStatus) {

                    UploadStatus.UPLOAD_ERROR.value, UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                    UploadStatus.UPLOAD_CREATE_ERROR.value, UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                    UploadStatus.MIX_ERROR.value, UploadStatus.UPLOAD_PENDENT.value -> {

                        // Without a usable uuid the queued record is looked up in Realm by id, and
                        // its uuid is the one sent to addUpload.
                        if (task.uuid == null) {

                            // A negative id cannot match a stored task; the exception is caught by
                            // the outer catch and only logged.
                            if (task.id < 0) throw IllegalStateException("Task not found, aborting process")

                            try {
                                Realm.getDefaultInstance().let { realm ->
                                    getTaskQueue(realm = realm, id = task.id)?.let {
                                        homeCallback?.addUpload(it.uuid)
                                    }
                                    // Each lookup opens its own default Realm instance and closes
                                    // it before leaving the block.
                                    realm.close()
                                }
                            } catch (e: Exception) {
                                LoggerDelegate.emitter?.invoke(e)
                            }

                        } else {

                            // An empty uuid is handled the same way as a null one, by looking the
                            // record up by id.
                            if (task.uuid?.isEmpty() == true) {

                                try {
                                    Realm.getDefaultInstance().let { realm ->
                                        getTaskQueue(realm = realm, id = task.id)?.let {
                                            homeCallback?.addUpload(it.uuid)
                                        }
                                        realm.close()
                                    }
                                } catch (e: Exception) {
                                    LoggerDelegate.emitter?.invoke(e)
                                }


                            } else {
                                task.uuid?.let { homeCallback?.addUpload(it) }
                            }
                        }

                    }

                //Play the uploaded task
                    UploadStatus.UPLOADED.value, UploadStatus.TRANSCODING.value -> {
                        // Draft mode is read only when hosted by HomeActivity; any other host, or
                        // missing user settings, plays with draft off.
                        val draftEnabled = when (val parent = activity) {
                            is HomeActivity -> parent.homePresenter?.user?.userSettings?.draftEnabled
                                    ?: false
                            else -> false
                        }
                        // The first argument is 1 when drafts are enabled, otherwise 0.
                        homeCallback?.togglePlayback(if (draftEnabled) 1 else 0, position, task)
                    }

                    // Tasks that failed transcoding have no resume or playback action; the tap is
                    // only logged.
                    UploadStatus.TRANSCODING_ERROR.value -> {
                        LoggerDelegate.emitter?.invoke(IllegalStateException("User pressed the upload button of a transcoding task"))
                    }

                }

            } catch (e: Exception) {
                // Any failure in the upload or playback branches is logged here and never reaches
                // the click handler.
                LoggerDelegate.emitter?.invoke(e)
            }
        }

        //Display the task actions popup
        override fun onPriorityClick(id: Int, position: Int, rootView: View, view: View) {

            //Prevent actions while the fragment is not ready
            if (!ready()) return

            val task = presenter?.getTask(id) ?: return

            //If the task is not being processed
            if (!arrayOf(
                            UploadStatus.NOT_READY.value,
                            UploadStatus.READY_TO_UPLOAD.value,
                            UploadStatus.UPLOADING.value,
                            UploadStatus.UPLOADED_NEEDS_NOTIFY.value,
                            UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                            UploadStatus.UPLOAD_NOTIFY_ATTEMPT.value,
                            UploadStatus.UPLOAD_PENDENT.value,
                            UploadStatus.UPLOAD_NEEDS_COMPLETE.value,
                            UploadStatus.TRANSCODING.value).contains(task.uploadStatus)) {

                // The shared screenLocation array is overwritten on every request, so the menu is
                // anchored to the view that was tapped.
                view.getLocationOnScreen(screenLocation)

                //Tasks in an error state are not dismissible
                val isDismissible = !arrayOf(
                        UploadStatus.UPLOAD_ERROR.value,
                        UploadStatus.UPLOAD_CREATE_ERROR.value,
                        UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                        UploadStatus.TRANSCODING_ERROR.value,
                        UploadStatus.MIX_ERROR.value).contains(task.uploadStatus)

                // Any stored result under the editor dialog's tag is removed before a new menu is
                // shown.
                removeResult(this@QueueFragment, TaskEditorDialog.TAG)
                val taskId = task.id

                dialogNavigator.showEditTaskDialog(
                        screenLocation[0],
                        screenLocation[1],
                        task.priority,
                        isDismissible,
                        this@QueueFragment) { action ->
                    // The list may have changed while the menu was open, so the index is looked up again.
                    val current = presenter?.tasks?.indexOfFirst { it.id == taskId } ?: -1
                    if (current >= 0) onPriorityChosen(this@QueueFragment, position, current, action)
                }
            }

        }

    }

    private val taskOptionsListener = object : ItemClickListener {

        override fun onItemClick(position: Int, itemView: View) {

            //Find the corresponding task for this view

            val task = presenter?.getTask(position) ?: return

            when (task.uploadStatus) {

                UploadStatus.UPLOADED.value, UploadStatus.TRANSCODING.value -> {

                    // For uploaded or transcoding tasks the options menu needs notes or
                    // attachments support; with neither, the tap does nothing.
                    if (!(UserSettingsQueries.isPlatformSupported() || UserSettingsQueries.isTaskAttachmentsEnabled())) {
                        return
                    }

                    //Anchor the options menu to the task title
                    val titleView: TextView = itemView.findViewById(R.id.titleNumber)!!

                    // This overwrites the shared screenLocation array with the title's position.
                    titleView.getLocationOnScreen(screenLocation)

                    removeResult(this@QueueFragment, QueueTaskDialog.logTag)

                    //Show the options menu, offset by part of the title height
                    dialogNavigator.observeTaskUpdate(
                            screenLocation[0],
                            screenLocation[1] + (titleView.height / 2.5f).toInt(),
                            task,
                            this@QueueFragment) { selected ->
                        onOptionSelected(itemView, this@QueueFragment, task, selected)
                    }

                }

                else -> taskActionListener.onPlayPauseClick(position)
            }

        }

        private fun onOptionSelected(itemView: View, fragment: QueueFragment, task: Task, option: Int?) {

            // Option 0 toggles notes and option 1 toggles attachments; null or any other value is
            // ignored.
            when (option) {

                0 -> {

                    //Check if notes are supported
                    if (!UserSettingsQueries.isPlatformSupported()) {
                        return
                    }

                    itemView.getLocationOnScreen(fragment.screenLocation)
                    // The flag passed is the inverse of the task's current hasNotes value.
                    fragment.dialogNavigator.setViewMode(false, task.id, !task.hasNotes)
                }

                1 -> {

                    //Check if has attachments mode enabled
                    if (!UserSettingsQueries.isTaskAttachmentsEnabled()) return

                    itemView.getLocationOnScreen(fragment.screenLocation)
                    // The flag passed is the inverse of the task's current hasAttachments value.
                    fragment.dialogNavigator.setSelectedTab(task.id, !task.hasAttachments)
                }

            }

        }

    }

    private val uploadProgressProvider = object : TaskCallback {
        // The getter runs on every access and throws while tasksInterface is unset, which is the
        // case whenever the host is not a HomeActivity.
        override fun getProgressListener(): ((Double) -> Unit) -> Unit =
            tasksInterface?.progressListener ?: throw IllegalArgumentException("tasksInterface is null")
    }

    /**
     * This throws unless homeCallback was set in onAttach.
     */
    override fun tasksMixing(): List<String> = homeCallback?.tasksMixing()
            ?: throw KotlinNullPointerException("tasksInterface is null")

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ListFragmentBinding = QueueBindingFactory

    /** Initialize the SwipeRefreshListener **/
    private fun setupSwipeRefresh() {
        binding?.swipeRefreshLayout?.setColorSchemeResources(
                R.color.progressBarPrimary,
                R.color.colorAccentSecondary,
                R.color.colorAccentQuaternary)
        binding?.swipeRefreshLayout?.setOnRefreshListener { onRefreshRequested() }
    }

    /** Listener of swipeRefresh **/
    private fun onRefreshRequested() {
        //Try to refresh the data
        tasksInterface?.refreshTasks()
        homeCallback?.setUserInteracted(true)
    }

    /** Stop the refresh indicator **/
    fun stopRefreshing() {
        // The indicator is cleared only while it is actually refreshing.
        binding?.swipeRefreshLayout?.takeIf { it.isRefreshing }?.isRefreshing = false
    }

    /** Forward the pull progress to the activity **/
    override fun onSeekProgress(progress: Float) {
        homeCallback?.seekTo(progress)
    }

    /**
     * If view pager should be enabled
     */
    override fun onSeekFinished() = tabCallback?.setSwipeEnabled(true)
            ?: Unit

    //Hide the swipe refresh layout
    override fun resetChildFragments() {

        // The call is ignored once the fragment is no longer added.
        if (!isAdded) return

        binding?.swipeRefreshLayout?.visibility = View.GONE
        binding?.placeholderView?.hide()

    }

    //Hide the swipe refresh layout and show the loading placeholder
    override fun onChildrenRefreshed() {

        // A null list hides everything, a non-empty list leaves the view as it is, and an empty
        // list shows the loading texts.
        when (presenter?.tasks?.isEmpty()) {

            true -> {

                // One of the two loading texts is picked at random, with roughly even odds.
                val pun = when (Math.random() <= 0.5) {
                    true -> R.string.data_loading_pun_1
                    else -> R.string.data_loading_pun_2
                }

                if (!isAdded) return

                binding?.swipeRefreshLayout?.visibility = View.GONE
                binding?.placeholderView?.updateTexts(
                        binding?.placeholderView?.hasText() ?: false,
                        R.string.data_loading,
                        pun)

            }

            false -> {
            }

            null -> {
                binding?.swipeRefreshLayout?.visibility = View.GONE
                binding?.placeholderView?.hide()
            }

        }.let { }

    }

    //Report the exception to the logger
    override fun notifyException(e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }

    //Stop refreshing and let the task actions handle the invalid token
    override fun notifyInvalidToken() {
        stopRefreshing()
        (activity as? HomeActivity)?.notifyInvalidToken()
    }

    //Set up the activity interface
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Both callbacks are set only when the host is a HomeActivity; otherwise they stay null
        // and every call through them does nothing.
        if (context is HomeActivity) {
            homeCallback = context
            tasksInterface = context
        }
    }

    override fun onDetach() {
        homeCallback = null
        tasksInterface = null
        super.onDetach()
    }

    //Set up the injection
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that presenter is set before attachView below;
        // without it, presenter stays null and all presenter calls are skipped.
        queueComponent.invoke(this)
        super.onCreate(savedInstanceState)

        // Get the interface from the parent fragment
        if (parentFragment is HomeFragment) {
            // This relies on HomeFragment implementing TabCallback; if it does not, the cast
            // throws.
            tabCallback = parentFragment as TabCallback
        }

        //Attach the presenter so his lifecycle is aware
        presenter?.attachView(this)
    }

    //On fragment destroyed
    override fun onDestroy() {
        // The presenter is destroyed before the fragment's own teardown.
        presenter?.destroy()
        super.onDestroy()
    }

    /** This function shows an error when the presenter or the network has a problem. **/
    override fun onError(errorMessage: ErrorMessage) {
        binding?.swipeRefreshLayout?.visibility = View.GONE
        binding?.placeholderView?.showTexts(
                resources.getString(R.string.error_happen),
                String.format(resources.getString(R.string.error_code), errorMessage.code))
    }

    override fun onPause() {
        presenter?.pause()
        // A task refresh is requested every time the screen pauses.
        tasksInterface?.refreshTasks()
        super.onPause()
    }

    /**
     * Triggers when the task priority has been updated,
     * refreshes the list.
     */
    override fun onPriorityUpdated(position: Int) {
        // The whole list is rebound because the position argument is not used.
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
        AnalyticsHelper.logScreenView(activity, "Queue screen")
    }

    /// Called when a task has been discarded
    override fun onTaskDiscarded(success: Boolean) {

        val parent = activity as? HomeActivity

        when (success) {
            true -> parent?.showTaskDiscarded()
            false -> parent?.showDiscardError()
        }

    }

    //Fullfill the interface when task is not found
    override fun onTaskNotReset() {
        (activity as? HomeActivity)?.showTaskNotFound()
    }

    //Fullfill the interface when the task is rejected
    override fun onTaskRejected() {
        (activity as? HomeActivity)?.showTaskDiscarded()
    }

    //Fullfill the interface when the task has been reset
    override fun onTaskReset(uuid: String, position: Int) {
        (activity as? HomeActivity)?.addUpload(uuid, position)
    }

    //Tries to display all the tasks on the list of the fragment. If there are no records, then
    //it shows a placeholder with that information
    override fun onTasksEmpty() {

        // A null list hides both views, a non-empty list is shown, and an empty list shows the
        // empty-state texts.
        when (presenter?.tasks) {

            //There are no tasks available
            null -> {
                binding?.swipeRefreshLayout?.visibility = View.GONE
                binding?.placeholderView?.hide()
            }

            //There are tasks available
            else -> if (presenter?.tasks?.isEmpty() == false) {
                onTasksLoaded()
            } else {

                if (!isAdded) return

                val hasText = binding?.placeholderView?.hasText() ?: false

                // isAdded and isResumed are checked again because this may run a second later,
                // after the fragment has left the screen.
                val show = {

                    if (isAdded && isResumed) {

                        // While syncing, the loading texts replace the "no recent records"
                        // message.
                        val syncing = homeCallback?.isSyncing == true

                        val title = when (syncing) {
                            true -> R.string.data_loading
                            else -> R.string.no_recent_records
                        }
                        val pun = when (syncing) {
                            true -> when (Math.random() <= 0.5) {
                                true -> R.string.data_loading_pun_1
                                else -> R.string.data_loading_pun_2
                            }
                            else -> R.string.press_the_button_to_record
                        }

                        binding?.swipeRefreshLayout?.visibility = View.GONE
                        binding?.placeholderView?.updateTexts(hasText, title, pun)
                    }
                }

                // If the placeholder already shows text, the update is delayed by 1000 ms. The
                // no-argument Handler uses the current thread's Looper, and its constructor throws
                // on a thread without one; that case is caught and logged.
                if (hasText) {
                    try {
                        Handler().postDelayed(show, 1000)
                    } catch (e: Exception) {
                        LoggerDelegate.emitter?.invoke(e)
                    }
                } else {
                    show()
                }

            }
        }

    }

    //Displays the tasks on the list of the fragment, creating the adapter the first time
    override fun onTasksLoaded() {

        //Don't do nothing if the view is not created
        if (!isAdded || view == null) return

        //Get the parent activity of the fragment
        val parent = activity ?: return

        //Update the visibility elements
        with(binding) {

            // The layout is switched only when it is not already visible, so the placeholder is
            // not hidden again on every refresh.
            if (this?.swipeRefreshLayout?.visibility != View.VISIBLE) {
                this?.swipeRefreshLayout?.visibility = View.VISIBLE
                this?.placeholderView?.hide()
            }

        }

        //Remove the refresh loader
        stopRefreshing()

        // A null adapter marks the first load; the decoration and adapter are set up only once, so
        // refreshes do not stack extra decorations.
        when (binding?.recyclerView?.adapter) {

            //First time the data is synchronized
            null -> {

                binding?.recyclerView?.addItemDecoration(DividerDecoration(parent,
                        R.drawable.recycler_view_queue_divider,
                        parent.resources.getDimensionPixelOffset(R.dimen.task_height)))

                // These strings and spans are resolved once here and handed to the adapter.
                val resources = parent.resources
                val titleSpan = TextAppearanceSpan(context, R.style.TaskTitle)
                val dateSpan = TextAppearanceSpan(context, R.style.TaskVidDob)
                val noName = resources.getString(R.string.no_name)
                val tryAgain = resources.getString(R.string.try_again)
                val preparing = resources.getString(R.string.preparing_upload)
                val playback = resources.getString(R.string.buffering_playback)
                val pending = resources.getString(R.string.pending_upload)
                val errorPlayback = resources.getString(R.string.unavailable_audio)
                val today = resources.getString(R.string.today)

                //Create the adapter
                val adapter = TaskAdapter(parent,
                        taskActionListener,
                        taskOptionsListener,
                        uploadProgressProvider,
                        this,
                        titleSpan,
                        dateSpan,
                        noName,
                        tryAgain,
                        preparing,
                        playback,
                        pending,
                        errorPlayback,
                        today)

                //Load the data on the adapter
                presenter?.tasks?.let { adapter.submitTasks(it) }
                // Stable ids must be set before the adapter is attached below, because
                // RecyclerView throws if this is changed while the adapter has observers.
                adapter.setHasStableIds(true)

                //Display the adapter
                binding?.recyclerView?.let {
                    it.adapter = adapter
                    // The sticky layout manager is given the adapter itself, not only the context.
                    it.layoutManager = StickyLayoutManager(it.context, adapter)

                    //Disable item animation
                    (it.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
                }

            }

            //Data refresh, update adapter
            else -> {

                // On later loads the new list is submitted to the existing adapter instead of
                // creating a new one.
                presenter?.tasks?.let { it ->
                    (binding?.recyclerView?.adapter as? TaskAdapter)?.submitTasks(it)
                }

            }

        }.let { }

    }

    //Refresh the list when the priority update fails
    override fun onUpdatePriorityError(errorMessage: ErrorMessage, position: Int) {
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    /// Invoked when the fragment View() is created.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSwipeRefresh()
    }

    /// Synchronize the data from the presenter
    override fun notifyChildrenUpdated() {
        presenter?.resume()
    }

    //Return the status of the view and presenter
    override fun ready() = isAdded && presenter != null

    /**
     * Forwards the progress of a task to the adapter.
     */
    override fun notifyChildTabEvent(progress: Int, taskPosition: Long) {
        (binding?.recyclerView?.adapter as? TaskAdapter)?.setPlaybackProgress(progress,
                taskPosition)
    }

    /**
     * Set if paging should be disabled.
     */
    override fun onSeekStarted() = tabCallback?.setSwipeEnabled(false)
            ?: Unit

    /**
     * Updates the list and starts the refresh of the SwipeRefreshLayout
     */
    override fun refresh() {
        tasksInterface?.refreshTasks()
        // The refresh indicator is started only when it is not already running.
        if (binding?.swipeRefreshLayout?.isRefreshing == false) {
            binding?.swipeRefreshLayout?.isRefreshing = true
        }
    }
}
