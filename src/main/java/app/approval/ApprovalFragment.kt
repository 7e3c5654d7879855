/*
 * A fragment that shows the list of tasks awaiting approval, driven by an injected presenter that
 * calls back through the view methods onTasksLoaded, onTasksEmpty, showError, showNoUser and
 * refresh. When the host activity is a HomeActivity, it supplies the HomeCallback and
 * TasksInterface used for syncing, playback and progress. A HomeFragment parent receives the
 * approval count through TabCallback. Injection must run in onCreate before the presenter is
 * touched; the presenter is attached there and destroyed in onDestroy. The screen switches between
 * a RecyclerView, whose TaskAdapter is built on the first load, and a placeholder view, and the
 * swipe refresh layout is hidden whenever the placeholder is used.
 */
package app.approval

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.BaseBindingFragment
import app.callback.ChildEventListener
import app.callback.ChildRefreshable
import app.callback.ChildTabListener
import app.callback.HomeCallback
import app.callback.ItemClickListener
import app.callback.TabCallback
import app.callback.TaskActionCallback
import app.callback.TasksInterface
import app.di.ApprovalComponent
import app.di.SyncCallback
import app.injection.ApprovalModule
import app.task.adapter.TaskAdapter
import app.task.adapter.TaskCallback
import app.ui.binding.ListFragmentBinding
import base.ComponentProvider
import decoration.DividerDecoration
import app.util.AnalyticsHelper
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.presenter.home.ApprovalPresenter
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.fragment.home.HomeFragment
import com.garmevex.speech.write.R
import javax.inject.Inject

class ApprovalFragment :
    BaseBindingFragment<ListFragmentBinding>(), ApprovalPresenter.ApprovalView,
    ChildEventListener, ChildRefreshable,
    ChildTabListener {

    /**
     * Filled by injection in onCreate; every use goes through a safe call, so calls made before
     * injection do nothing, and ready() reports whether injection has happened.
     */
    @Inject
    @JvmField
    var presenter: ApprovalPresenter? = null

    private var tasksTabCallback: TabCallback? = null
    private var listener: HomeCallback? = null
    private var tasksInterface: TasksInterface? = null
    /**
     * Built on first access, which is the invoke(this) call in onCreate that injects this
     * fragment's fields from the app-level component.
     */
    private val approvalComponent: SyncCallback by lazy {
        ApprovalComponent.newBuilder()
            .appComponent(ComponentProvider.from(this).appComponent())
            .approvalModule(ApprovalModule())
            .build()
    }

    // The binding is always inflated without attaching it to the container.
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> ListFragmentBinding =
        { inflater, container, _ -> ListFragmentBinding.inflate(inflater, container, false) }

    /**
     * A row click looks up the task at that adapter position through the presenter and asks the
     * navigator to update the sort order with the task's id; if the presenter returns no task,
     * nothing happens.
     */
    private val itemClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int, itemView: View) {
            val task = presenter?.getTask(position)
            if (task != null) {
                navigator().updateSortOrder(true, task.id)
            }
        }
    }

    private val tasksInterfaceProvider: TaskCallback = object : TaskCallback {
        // Throws IllegalArgumentException while tasksInterface is null, which is the case before
        // onAttach with a HomeActivity host and after onDetach.
        override fun getProgressListener(): ((Double) -> Unit) -> Unit {
                return tasksInterface?.progressListener
                    ?: throw IllegalArgumentException("tasksInterface is null")
            }
    }

    private val itemActionListener: TaskActionCallback = object : TaskActionCallback {
        // A priority click takes the same path as a row click, using the row's root view.
        override fun onPriorityClick(position: Int, viewType: Int, rootView: View, view: View) {
            itemClickListener.onItemClick(position, rootView)
        }

        override fun onPlayPauseClick(position: Int) {
            val task = presenter?.getTask(position)
            if (task != null) {
                // Only tasks whose audio is already on the server can be played.
                if (task.uploadStatus in arrayOf(
                        UploadStatus.UPLOADED.value,
                        UploadStatus.TRANSCODING.value
                    )
                ) {
                    listener?.playTask(0, position, task)
                }
            }
        }
    }

    /**
     * Pulling to refresh calls onRefreshRequested.
     */
    private fun initSwipeRefresh() {
        binding?.swipeRefreshLayout?.setColorSchemeResources(
            R.color.progressBarPrimary,
            R.color.colorAccentSecondary,
            R.color.colorAccentQuaternary
        )
        binding?.swipeRefreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { this.onRefreshRequested() })
    }

    /**
     * Asks both host interfaces to refresh, passing true to syncTasks; with no host attached, both
     * calls are skipped.
     */
    private fun onRefreshRequested() {
        tasksInterface?.refresh()
        listener?.syncTasks(true)
    }

    /**
     * With showing true, the update is posted to run after 1000 ms, so isAdded is checked again
     * when it runs, because the fragment may have been removed in the meantime. With false, it
     * runs at once.
     */
    private fun showPlaceholder(showing: Boolean) {
        val action: () -> Unit = {
            if (isAdded()) {
                // A null listener counts as not loading. While loading, the subtitle is one of two
                // loading strings, picked with roughly even odds by Math.random() <= 0.5;
                // otherwise the screen shows the empty-list title and the record prompt.
                val isLoadingData = listener?.isDataLoading() == true
                var titleRes = if (isLoadingData) R.string.data_loading else R.string.no_approval_task
                val subTitleRes =
                    if (isLoadingData) (if (Math.random() <= 0.5) R.string.data_loading_pun_1 else R.string.data_loading_pun_2) else R.string.press_the_button_to_record
                binding?.swipeRefreshLayout?.setVisibility(View.GONE)
                binding?.placeholderView?.updateTexts(showing, titleRes, subTitleRes)
            }
        }

        if (showing) {
            try {
                Handler().postDelayed(action, 1000)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        } else {
            action()
        }
    }

    /**
     * The indicator is cleared only if it is spinning; a missing binding is ignored.
     */
    fun hideRefreshing() {
        val layout = binding?.swipeRefreshLayout
        if (layout != null) {
            if (layout.isRefreshing) {
                layout.setRefreshing(false)
            }
        }
    }

    /**
     * Hides both the list and the placeholder, leaving neither visible, but only while the
     * fragment is added.
     */
    override fun resetChildFragments() {
        if (isAdded()) {
            binding?.swipeRefreshLayout?.setVisibility(View.GONE)
            binding?.placeholderView?.hide()
        }
    }

    /**
     * An empty task list shows the loading texts and keeps the placeholder's current shown state
     * through hasText(). A null list from the presenter hides both views.
     */
    override fun onChildrenRefreshed() {
        val tasks = presenter?.getTasks()
        if (tasks != null) {
            if (tasks.isEmpty() && isAdded()) {
                val subTitleRes =
                    if (Math.random() <= 0.5) R.string.data_loading_pun_1 else R.string.data_loading_pun_2
                binding?.swipeRefreshLayout?.setVisibility(View.GONE)
                binding?.placeholderView?.let {
                    it.updateTexts(
                        it.hasText(),
                        R.string.data_loading,
                        subTitleRes
                    )
                }
            }
        } else {
            binding?.swipeRefreshLayout?.setVisibility(View.GONE)
            binding?.placeholderView?.hide()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both host interfaces are taken from the same activity, and only when it is a
        // HomeActivity; otherwise they stay null and the related calls are skipped.
        if (context is HomeActivity) {
            listener = context as HomeCallback
            tasksInterface = context as TasksInterface
        }

        // The tab callback is set only when the parent is a HomeFragment, so approval counts are
        // not reported under any other parent.
        if (getParentFragment() is HomeFragment) {
            tasksTabCallback = getParentFragment() as TabCallback
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before attachView, so the presenter is non-null
        // by the time it is attached.
        approvalComponent.invoke(this)
        super.onCreate(savedInstanceState)
        presenter?.attachView(this)
    }

    override fun onDestroy() {
        presenter?.destroy()
        super.onDestroy()
    }

    /**
     * Clearing the references turns later host and tab calls into no-ops, except for the progress
     * listener provider, which throws while tasksInterface is null.
     */
    override fun onDetach() {
        listener = null
        tasksInterface = null
        tasksTabCallback = null
        super.onDetach()
    }

    override fun onPause() {
        presenter?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
        AnalyticsHelper.logScreenView(getActivity(), "Approval screen")
    }

    /**
     * Rechecks the presenter's list: if it now has items, the call is handed to onTasksLoaded. If
     * it is empty, the count is set to 0 and the placeholder is updated only while the fragment is
     * added and resumed, passing hasText() as the showing flag, so a placeholder that already has
     * text is updated after the one-second delay.
     */
    override fun onTasksEmpty() {
        val tasks = presenter?.getTasks()
        if (tasks != null) {
            if (!tasks.isEmpty()) {
                onTasksLoaded()
            } else {
                tasksTabCallback?.updateApprovalCount(0)
                if (isAdded() && isResumed()) {
                    binding?.placeholderView?.let { showPlaceholder(it.hasText()) }
                }
            }
        } else {
            binding?.swipeRefreshLayout?.setVisibility(View.GONE)
            binding?.placeholderView?.hide()
        }
    }

    /**
     * Reports the task count to the tab (for example, 3 tasks sends 3), shows the list and stops
     * the refresh indicator. If an adapter is already attached, only the list is resubmitted, and
     * a non-TaskAdapter is skipped by the safe cast. Otherwise the decoration, adapter and layout
     * manager are set up once. All of this needs a non-null activity.
     */
    override fun onTasksLoaded() {
        val tasks = presenter?.getTasks()
        if (tasks != null) {
            tasksTabCallback?.updateApprovalCount(tasks.size)
        }
        val activity = getActivity()
        if (activity != null) {
            if (binding?.swipeRefreshLayout?.getVisibility() != View.VISIBLE) {
                binding?.swipeRefreshLayout?.setVisibility(View.VISIBLE)
                binding?.placeholderView?.hide()
            }
            hideRefreshing()
            val existingAdapter: RecyclerView.Adapter<*>? = binding?.recyclerView?.getAdapter()
            if (existingAdapter != null) {
                val currentTasks = presenter?.getTasks()
                if (currentTasks != null) {
                    val adapter = existingAdapter as? TaskAdapter
                    adapter?.submitTasks(currentTasks)
                }
            } else {
                // The divider is sized from the task_height dimension. It is added only on the
                // path where no adapter exists yet, so it is not stacked again on later loads.
                binding?.recyclerView
                    ?.addItemDecoration(
                        DividerDecoration(
                            activity,
                            R.drawable.recycler_view_queue_divider,
                            activity.getResources().getDimensionPixelOffset(R.dimen.task_height)
                        )
                    )
                val res = activity.getResources()
                val resetTitleTextSpan = TextAppearanceSpan(activity, R.style.TaskTitle)
                val resetVidDobTextSpan = TextAppearanceSpan(activity, R.style.TaskVidDob)
                val adapter = TaskAdapter(
                    activity,
                    itemActionListener,
                    itemClickListener,
                    tasksInterfaceProvider,
                    null,
                    resetTitleTextSpan,
                    resetVidDobTextSpan,
                    res.getString(R.string.no_name),
                    res.getString(R.string.try_again),
                    res.getString(R.string.preparing_upload),
                    res.getString(R.string.buffering_playback),
                    res.getString(R.string.pending_upload),
                    res.getString(R.string.unavailable_audio),
                    res.getString(R.string.today),
                    true
                )
                presenter?.getTasks()?.let { adapter.submitTasks(it) }
                // Stable ids are enabled before the adapter is set on the RecyclerView, because
                // RecyclerView.Adapter.setHasStableIds throws once observers are registered.
                adapter.setHasStableIds(true)
                binding?.recyclerView?.let {
                    it.adapter = (adapter)
                    it.layoutManager = StickyLayoutManager(
                        it.context,
                        adapter
                    )
                    (it.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
                }

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSwipeRefresh()
        // Sets up the placeholder at once, without the delay, which also hides the swipe refresh
        // layout until tasks load.
        showPlaceholder(false)
    }

    override fun notifyChildrenUpdated() {
        // A child update is handled by resuming the presenter, which drives the load callbacks
        // again.
        presenter?.resume()
    }

    override fun ready(): Boolean {
        return presenter != null
    }

    override fun notifyChildTabEvent(position: Int, audioDuration: Long) {
        // Playback progress for a row is forwarded to the adapter only when a TaskAdapter is
        // attached.
        val adapter = binding?.recyclerView?.getAdapter()
        (adapter as? TaskAdapter)?.setPlaybackProgress(position, audioDuration)
    }

    /**
     * Replaces the list with error texts that include the error code, and resets the tab's
     * approval count to 0.
     */
    override fun showError(errorMessage: ErrorMessage) {
        binding?.swipeRefreshLayout?.setVisibility(View.GONE)
        binding?.placeholderView
            ?.showTexts(
                getResources().getString(R.string.error_happen),
                String.format(getResources().getString(R.string.error_code), errorMessage.code)
            )
        tasksTabCallback?.updateApprovalCount(0)
    }

    override fun showNoUser(hasSession: Boolean) {
        // The refresh indicator is stopped before the navigator opens the auth screen with both
        // flags true.
        hideRefreshing()
        navigator().showAuthFragment(true, true)
    }

    /**
     * Turns the indicator on only if it is not already spinning; with no binding, nothing happens.
     */
    override fun refresh() {
        val layout = binding?.swipeRefreshLayout
        if (layout?.isRefreshing != true) {
            layout?.setRefreshing(true)
        }
    }
}
