/*
 * Shows a paged list of tasks that can be searched, filtered by date and refreshed, and lets the
 * user play each task's audio through PlaybackService. The fragment is the view of
 * TaskHistoryPresenter. It attaches in onCreate, loads on resume, pauses on pause and stops on
 * destroy, and the presenter answers through onTasksLoaded, onError, update and onPriorityUpdated.
 * Search text, a calendar selection, swipe-to-refresh and a tap on the warning text all reset
 * pagePosition and ask the presenter to filter or reload. Scrolling to a new end position asks for
 * the next page. Playback is driven by intents sent to PlaybackService, and its state comes back
 * as local broadcasts, received only between onResume and onPause, that update the playing task
 * id, feed a one-shot progress listener or show an error snackbar.
 */
package com.garmevex.dictate.ui.fragment.task

import app.task.adapter.TaskCallback
import app.task.adapter.TaskHistoryAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.SimpleItemAnimator
import base.BaseBindingFragment
import base.ComponentProvider
import app.ui.binding.TaskHistoryFragmentBinding
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.presenter.task.TaskHistoryPresenter
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.ui.fragment.CalendarFragment
import com.garmevex.dictate.ui.fragment.settings.SettingsFragment
import com.garmevex.speech.write.R
import app.di.task.DaggerTaskHistoryComponent
import app.di.task.TaskHistoryFragmentInjector
import decoration.DividerDecoration
import io.tpro.views.custom.KeyboardEditText
import app.ui.keyboard.KeyboardHelper
import listener.EndOfListListener
import app.callback.ItemClickListener
import app.callback.TaskActionCallback
import app.di.factories.TaskHistoryModule
import app.navigation.removeResult
import app.util.AnalyticsHelper
import app.util.AppVariant
import app.util.Callback

class TaskHistoryFragment :
    BaseBindingFragment<TaskHistoryFragmentBinding>(), TaskHistoryPresenter.TaskHistoryView, Callback {
    /**
     * Highest adapter position for which a next page was already requested; it is set back to 0 on
     * every filter, refresh or reset so that paging starts again for the new result. Example: the
     * end is reached at 20, a page is requested and this becomes 20; a second event at 20 is
     * ignored, and one at 40 requests again.
     */
    private var pagePosition = 0
    /**
     * One-shot callback stored by playbackMetadataAction and fired by an
     * "OnRealPlaybackMetadataFetch" broadcast; it sets itself back to null after one value, so
     * later broadcasts without a new request are dropped.
     */
    private var progressListener: ((Double) -> Unit)? = null
    /**
     * Error snackbar that is showing, or null; the dismissal callback clears it.
     */
    private var snackbar: Snackbar? = null

    /**
     * Set by taskHistoryComponent.inject in onCreate; it must not be touched before that.
     */
    lateinit var taskHistoryPresenter: TaskHistoryPresenter

    override val bindingInflater: LayoutInflater.(ViewGroup?, Boolean) -> TaskHistoryFragmentBinding =
        { container, _ -> TaskHistoryFragmentBinding.inflate(this, container, false) }

    /**
     * Built on first access, which is the inject call in onCreate, from the app component found
     * through ComponentProvider.
     */
    private val taskHistoryComponent: TaskHistoryFragmentInjector by lazy {
        DaggerTaskHistoryComponent.builder()
            .appComponent(ComponentProvider.get(this).appComponent)
            .taskHistoryModule(TaskHistoryModule())
            .build()
    }

    /**
     * Posted handlers and showLoading check this, so delayed work that runs after the fragment is
     * detached or hidden does nothing.
     */
    override fun ready(): Boolean {
        return isAdded && isVisible
    }

    override fun notifyInvalidToken() {
        dialogNavigator.showAuthFragment(true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and attachView, so the presenter field is set
        // before anything in the lifecycle can use it.
        taskHistoryComponent.inject(this)
        super.onCreate(savedInstanceState)

        taskHistoryPresenter.attachView(this)
    }

    override fun onDestroy() {
        // Removing the watcher stops later text changes from posting delayed filter calls to a
        // stopped presenter.
        binding?.searchEditText?.removeTextChangedListener(searchTextWatcher)

        taskHistoryPresenter.stop()

        super.onDestroy()
    }

    /**
     * Both indicators are stopped first. A non-fatal error is handed to onTasksLoaded, which draws
     * whatever tasks the presenter still holds (or the empty message). A fatal one hides the list
     * and shows a styled failure message that can be tapped to retry.
     */
    override fun onError(errorMessage: ErrorMessage, isFatal: Boolean) {
        showLoading(false)

        binding?.swipeRefreshLayout?.apply {
            if (isRefreshing) {
                isRefreshing = false
            }
        }

        // Error that doesn't require special action/blocking error screen
        if (!isFatal) {
            onTasksLoaded()
            return
        }

        binding?.taskHistoryProgressBar?.visibility = View.GONE
        binding?.swipeRefreshLayout?.visibility = View.GONE
        binding?.warningTextView?.visibility = View.VISIBLE

        // The builder starts empty, so builderLength and failedLoadTaskHistoryTextLength are both
        // 0, and the color and bold spans both cover exactly the title text.
        val builder = SpannableStringBuilder()
        val textStyle = StyleSpan(Typeface.BOLD)
        val builderLength = builder.length

        val colorTextPrimary = ContextCompat.getColor(
            requireContext(), R.color.colorTextPrimary
        )
        val primaryTextColorSpan = ForegroundColorSpan(colorTextPrimary)

        val failedLoadTaskHistoryTextLength = builder.length
        builder.append(resources.getString(R.string.failed_load_task_history))
        builder.setSpan(
            primaryTextColorSpan,
            failedLoadTaskHistoryTextLength,
            builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // With SPAN_INCLUSIVE_EXCLUSIVE, text appended at the span's end falls outside it, so the
        // line break and the hint appended next are neither bold nor primary-colored.
        builder.setSpan(textStyle, builderLength, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder

            // Add a Line Break
            .append("\n\n")
            .also {
                val colorTextSecondary =
                    ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)
                val secondaryTextColorSpan = ForegroundColorSpan(colorTextSecondary)
                val start = it.length
                // The hint is drawn at 80% of the TextView's text size, and in secondary color
                // from its own start to the end.
                val sizeSpan = RelativeSizeSpan(0.8f)
                val tapRefreshFragmentTextLength = it.length
                it.append(resources.getString(R.string.tap_to_refresh))
                it.setSpan(
                    sizeSpan,
                    tapRefreshFragmentTextLength,
                    it.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                it.setSpan(secondaryTextColorSpan, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

        // The click listener on warningTextView set in setupListeners turns this message into a
        // retry button.
        binding?.warningTextView?.text = builder
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up button navigates using this fragment's own tag and then resets the dialog
                // navigator's state.
                navigateTo(TaskHistoryFragment.tag)
                dialogNavigator.resetState()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The presenter is paused and the service is told to pause, so audio does not keep playing
     * after the screen is left. The receiver is then unregistered to match the registration in
     * onResume.
     */
    override fun onPause() {
        taskHistoryPresenter.pause()

        // ContextCompat.startForegroundService calls startForegroundService on API 26 and up, and
        // startService below that.
        Intent(ComponentProvider.get(this), PlaybackService::class.java).apply {
            action = "PausePlayback"
        }.also {
            ContextCompat.startForegroundService(requireContext(), it)
        }

        unregisterPlaybackReceiver()

        super.onPause()
    }

    override fun onPriorityUpdated(position: Int) {
        // The whole list is rebound; the position argument is not used.
        binding?.taskHistoryRecyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()

        requireActivity().apply {
            AnalyticsHelper.trackScreen(this, "Task History Fragment")
        }
        // The receiver is registered before loadData, so playback broadcasts are heard by the time
        // tasks are drawn.
        registerPlaybackReceiver()

        taskHistoryPresenter.loadData()
    }

    override fun onTasksLoaded() {
        // requireContext and resources below throw when the fragment is not attached, so a late
        // callback returns here.
        if (!isAdded) {
            return
        }

        showLoading(false)

        binding?.swipeRefreshLayout?.apply {
            if (isRefreshing) {
                isRefreshing = false
            }
        }

        val tasks = taskHistoryPresenter.tasks
        // An empty result shows the same two-part warning as onError, titled "no tasks found". The
        // adapter is cleared so that old rows do not come back when the list is shown again.
        if (tasks.isEmpty()) {
            binding?.taskHistoryProgressBar?.visibility = View.GONE
            binding?.swipeRefreshLayout?.visibility = View.GONE
            binding?.warningTextView?.visibility = View.VISIBLE
            val builder = SpannableStringBuilder()
            val noTasksFoundFragmentFontStyle = StyleSpan(Typeface.BOLD)
            val noTasksFoundFragmentFontStyleLength = builder.length
            val colorTextPrimary = ContextCompat.getColor(requireContext(), R.color.colorTextPrimary)
            val primaryTextColorSpan = ForegroundColorSpan(colorTextPrimary)
            val noTasksFoundFragmentTextLength = builder.length
            builder.append(resources.getString(R.string.no_tasks_found))
            builder.setSpan(
                primaryTextColorSpan,
                noTasksFoundFragmentTextLength,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                noTasksFoundFragmentFontStyle,
                noTasksFoundFragmentFontStyleLength,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder

                // Add a Line Break
                .append("\n\n")
                .also {
                    val colorTextSecondary =
                        ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)
                    val secondaryTextColorSpan = ForegroundColorSpan(colorTextSecondary)
                    val start = it.length
                    val sizeSpan = RelativeSizeSpan(0.8f)
                    val tapToRefreshFragmentTextLength = it.length
                    it.append(resources.getString(R.string.tap_to_refresh))
                    it.setSpan(
                        sizeSpan,
                        tapToRefreshFragmentTextLength,
                        it.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    it.setSpan(
                        secondaryTextColorSpan,
                        start,
                        it.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }

            binding?.warningTextView?.text = builder

            (binding?.taskHistoryRecyclerView?.adapter as? TaskHistoryAdapter)?.apply {
                clearData()
            }
            return
        }

        binding?.warningTextView?.visibility = View.GONE
        binding?.taskHistoryProgressBar?.visibility = View.GONE
        binding?.swipeRefreshLayout?.visibility = View.VISIBLE

        // After the first load the adapter is reused and only its data is replaced, together with
        // the presenter's wasEndLoaded flag.
        if (binding?.taskHistoryRecyclerView?.adapter != null) {
            val adapter = binding?.taskHistoryRecyclerView?.adapter as? TaskHistoryAdapter ?: return
            adapter.setTasks(tasks, taskHistoryPresenter.wasEndLoaded())
            return
        }

        // This code is reached only on the first load, because later loads return above, so the
        // divider decoration is added once and does not stack.
        binding?.taskHistoryRecyclerView?.addItemDecoration(
            DividerDecoration(
                requireContext(), R.drawable.recycler_view_queue_divider,
                resources.getDimensionPixelOffset(R.dimen.task_height)
            )
        )
        // The adapter gets the click, long-click, end-of-list and metadata callbacks, text styles
        // for title, date fields and creation time, and label strings. The final true is passed as
        // it stands.
        val adapter = TaskHistoryAdapter(
            requireContext(),
            itemClickListener,
            itemLongClickListener,
            endOfListListener,
            playbackMetadataAction,
            TextAppearanceSpan(requireContext(), R.style.TaskTitle),
            TextAppearanceSpan(requireContext(), R.style.TaskVidDob),
            TextAppearanceSpan(requireContext(), R.style.TaskCreatedAt),
            resources.getString(R.string.no_name),
            resources.getString(R.string.buffering_playback),
            resources.getString(R.string.unavailable_audio),
            resources.getString(R.string.today),
            true
        )

        adapter.setTasks(tasks, taskHistoryPresenter.wasEndLoaded())

        // RecyclerView.Adapter.setHasStableIds throws once the adapter has observers, so it must
        // run before the adapter is set on the RecyclerView.
        adapter.setHasStableIds(true)

        // Adapter set
        binding?.taskHistoryRecyclerView?.adapter = adapter

        // Layout Manager Set
        binding?.taskHistoryRecyclerView?.layoutManager = StickyLayoutManager(requireContext(), adapter)

        val animator = binding?.taskHistoryRecyclerView?.itemAnimator
        if (animator is SimpleItemAnimator) {
            // With change animations off, notifyItemChanged from update() redraws a row in place
            // instead of cross-fading it.
            animator.supportsChangeAnimations = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This lets onOptionsItemSelected receive the toolbar's home button.
        setHasOptionsMenu(true)

        setupListeners()
        setupSwipeRefresh()
    }

    override fun onTrigger() {
        navigateTo(SettingsFragment.getTag())
    }

    override fun onUpdatePriorityError(errorMessage: ErrorMessage, position: Int) {
        // Unused
    }

    override fun update(task: Task) {
        (binding?.taskHistoryRecyclerView?.adapter as? TaskHistoryAdapter)?.apply {
            // Only the row found by indexOfTask is redrawn.
            notifyItemChanged(indexOfTask(task))
        }
    }

    /**
     * The toolbar progress bar takes the place of the search and cancel buttons while loading. The
     * call does nothing when the fragment is not ready or is already in the requested state. When
     * loading is hidden, cancel is shown if the search field is open and the search button is
     * shown otherwise.
     */
    private fun showLoading(loading: Boolean) {
        if (!ready()) {
            return
        }

        val isLoading = binding?.searchProgressBar?.visibility == View.VISIBLE
        if (loading == isLoading) {
            return
        }

        when {
            // Show Loading
            loading -> {
                binding?.cancelSearchButton?.visibility = View.GONE
                binding?.searchProgressBar?.visibility = View.VISIBLE
                binding?.searchButton?.visibility = View.GONE
            }
            // Hide Loading
            else -> {
                binding?.searchProgressBar?.visibility = View.GONE
                when (binding?.searchEditText?.visibility == View.VISIBLE) {
                    true -> {
                        binding?.searchButton?.visibility = View.GONE
                        binding?.cancelSearchButton?.visibility = View.VISIBLE
                    }
                    else -> {
                        binding?.searchButton?.visibility = View.VISIBLE
                        binding?.cancelSearchButton?.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun resetSearch() {
        // The keyboard is hidden first because hideKeyboard acts only while the search field is
        // still visible.
        hideKeyboard()

        binding?.apply {
            searchButton.visibility = View.VISIBLE
            toolbarTitle.visibility = View.VISIBLE

            searchEditText.visibility = View.GONE
            // Clearing the text also reaches searchTextWatcher, which sees the new empty text.
            searchEditText.text = Editable.Factory.getInstance().newEditable("")
        }

        pagePosition = 0
        // The filter is cleared, and the spinner stays on until the presenter calls back
        // onTasksLoaded or onError, which hide it.
        taskHistoryPresenter.filter("")

        showLoading(true)
    }

    private fun setupSwipeRefresh() {
        binding?.swipeRefreshLayout?.apply {
            setColorSchemeResources(R.color.progressBarPrimary, R.color.colorAccentSecondary, R.color.colorAccentQuaternary)
            // A pull resets paging and the presenter's data, then reloads; the refresh spinner is
            // stopped in onTasksLoaded or onError.
            setOnRefreshListener {
                pagePosition = 0
                taskHistoryPresenter.resetData()
                taskHistoryPresenter.loadData()
            }
        }
    }

    private fun setupToolbar() {
        // Returns without setting a toolbar when no activity is attached.
        val activity = activity as AppCompatActivity? ?: return
        activity.setSupportActionBar(binding?.toolbar)
        activity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    private fun setupListeners() {
        setupToolbar()

        updateDateFilterIcon()

        // Opening search swaps the title and search button for the edit field and cancel button,
        // then shows the keyboard on the field.
        binding?.searchButton?.setOnClickListener {
            binding?.apply {
                searchButton.visibility = View.GONE
                toolbarTitle.visibility = View.GONE
                searchEditText.visibility = View.VISIBLE
                cancelSearchButton.visibility = View.VISIBLE
            }
            KeyboardHelper.showKeyboard(this, binding?.searchEditText)
        }
        binding?.cancelSearchButton?.setOnClickListener {
            resetSearch()
        }
        binding?.calendarButton?.setOnClickListener {
            taskHistoryPresenter.dateRange
            // The result stored under CalendarFragment.className is removed before a new calendar
            // observation starts.
            removeResult(this, CalendarFragment.className)
            dialogNavigator.observeCalendarDate(
                dateRange = taskHistoryPresenter.dateRange,
                lifecycle = this
            ) { selection ->
                pagePosition = 0
                // A null selection clears the date filter; otherwise the presenter gets an
                // inclusive range from dateRangeStart to dateRangeEndInclusive. The icon tint and
                // the spinner are updated afterwards.
                taskHistoryPresenter.filter(selection?.let { it.dateRangeStart..it.dateRangeEndInclusive })

                updateDateFilterIcon()
                showLoading(true)
            }
        }
        // A tap shows the full-screen progress bar, hides the message and the list, and reloads
        // after 300 ms, but only if the fragment is still ready.
        binding?.warningTextView?.setOnClickListener {
            binding?.taskHistoryProgressBar?.visibility = View.VISIBLE
            binding?.swipeRefreshLayout?.visibility = View.GONE
            binding?.warningTextView?.visibility = View.GONE
            try {
                Handler().postDelayed({
                    if (ready()) {
                        pagePosition = 0
                        taskHistoryPresenter.resetData()
                        taskHistoryPresenter.loadData()
                    }
                }, 300L)
            } catch (th: Exception) {
                LoggerDelegate.emitter?.invoke(th)
            }
        }

        // The 255-character limit is appended to the filters already set on the field rather than
        // replacing them.
        binding?.searchEditText?.filters = binding?.searchEditText?.filters?.let {
            it + InputFilter.LengthFilter(255)
        }
        binding?.searchEditText?.addTextChangedListener(searchTextWatcher)
        // The back key while the field has focus closes search the same way the cancel button
        // does.
        binding?.searchEditText?.listener = (object : KeyboardEditText.OnBackPressedListener {
            override fun onBackPressed(editText: KeyboardEditText) {
                resetSearch()
            }
        })
    }

    private fun hideKeyboard() {
        if (binding?.searchEditText?.visibility == View.VISIBLE) {
            KeyboardHelper.hideKeyboard(this)
        }
    }

    private fun registerPlaybackReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this process whose action is
        // PlaybackService.className.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(
                playbackReceiver, IntentFilter(PlaybackService.className)
            )
    }

    private fun unregisterPlaybackReceiver() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(playbackReceiver)
    }

    /**
     * The branches are checked in order. A task whose status is NEW is ignored whatever its
     * playback state. A paused task resumes, a playing task pauses with CanStopService set to
     * false, and a task in INIT or PLAYBACK_ERROR starts playback, but only when it has a
     * non-empty mp3 path. Any other state does nothing.
     */
    private fun playTask(position: Int, task: Task) {
        when {
            // Don't play new tasks
            task.status == TaskStatus.NEW.value -> {
                // Ignore
            }

            // Task is paused so resume
            task.playPauseStatus == PlayPauseStatus.PAUSED.value -> {
                Intent(ComponentProvider.get(this), PlaybackService::class.java).apply {
                    action = "ResumePlayback"
                }.also {
                    ContextCompat.startForegroundService(requireContext(), it)
                }
            }

            // Task is playing so pause
            task.playPauseStatus == PlayPauseStatus.PLAYING.value -> {
                Intent(ComponentProvider.get(this), PlaybackService::class.java).apply {
                    action = "PausePlayback"
                    putExtra("CanStopService", false)
                }.also {
                    ContextCompat.startForegroundService(requireContext(), it)
                }
            }

            // Playback not started yet or failed, start playback
            task.playPauseStatus == PlayPauseStatus.INIT.value || task.playPauseStatus == PlayPauseStatus.PLAYBACK_ERROR.value -> {
                task.audio?.mp3?.let { audioPath ->
                    if (audioPath.isNotEmpty()) {
                        Intent(ComponentProvider.get(this), PlaybackService::class.java).apply {
                            action = "StartPlayback"
                            putExtra("taskId", task.id)
                            putExtra("RecyclerViewPosition", position)
                            putExtra("AbsoluteAudioPath", audioPath)
                            putExtra("uuid", task.uuid ?: "")
                            putExtra("ForcePlayback", false)
                        }.also {
                            ContextCompat.startForegroundService(requireContext(), it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each new end position beyond pagePosition records itself and asks for the next page after
     * 500 ms, if the fragment is still ready by then. Repeated events at the same or a lower
     * position are ignored.
     */
    private val endOfListListener: EndOfListListener = object : EndOfListListener {
        override fun onEndReached(position: Int) {
            // Only request the next page once for each new end position
            if (position > pagePosition) {
                pagePosition = position

                val fragment = this@TaskHistoryFragment
                try {
                    Handler().postDelayed({
                        if (fragment.ready()) {
                            taskHistoryPresenter.nextPage()
                        }
                    }, 500)
                } catch (th: Exception) {
                    LoggerDelegate.emitter?.invoke(th)
                }
            }
        }
    }

    private val playbackMetadataAction: TaskCallback = object : TaskCallback {
        // The service is asked for playback metadata, and the result arrives later as an
        // "OnRealPlaybackMetadataFetch" broadcast. Only one listener is held at a time, so a new
        // request replaces one that has not been answered yet.
        override fun getProgressListener(): ((Double) -> Unit) -> Unit = { listener ->
            Intent(ComponentProvider.get(this@TaskHistoryFragment), PlaybackService::class.java).apply {
                action = "FetchPlaybackMetadata"
            }.also {
                ContextCompat.startForegroundService(requireContext(), it)
            }

            progressListener = { value ->
                listener(value)
                progressListener = null
            }
        }
    }

    private val itemClickListener = object : TaskActionCallback {
        override fun onPriorityClick(position: Int, user: Int, itemView: View, view: View) {
            // A priority click is handled the same as a play/pause click.
            onPlayPauseClick(position)
        }

        override fun onPlayPauseClick(position: Int) {
            // getTask may return null for a position, and then the click does nothing.
            val task = taskHistoryPresenter.getTask(position)
            if (task != null) {
                playTask(position, task)
            }
        }
    }

    private val itemLongClickListener = object : ItemClickListener {
        override fun onItemClick(position: Int, itemView: View) {
            taskHistoryPresenter.getTask(position)?.apply {
                when (status) {
                    // Ignore new tasks
                    TaskStatus.NEW.value -> {
                        // This return leaves onItemClick, so NEW tasks never reach
                        // updateSortOrder.
                        return
                    }
                }

                dialogNavigator.updateSortOrder(false, id)
            }
        }
    }

    private fun updateDateFilterIcon() {
        // With no date range the calendar icon's tint is cleared. An active range tints it with
        // the accent color using SRC_IN. The background changes only when AppVariant.SSC's value
        // equals "speechWrite".
        when (taskHistoryPresenter.dateRange) {
            // No Date Range
            null -> {
                binding?.calendarButton?.clearColorFilter()

                if (arrayOf(AppVariant.SSC).map { it.value }.contains("speechWrite")) {
                    binding?.calendarButton?.setBackgroundResource(
                        android.R.color.transparent
                    )
                }
            }
            // Active Date Range
            else -> {
                if (arrayOf(AppVariant.SSC).map { it.value }.contains("speechWrite")) {
                    binding?.calendarButton?.setBackgroundResource(
                        R.drawable.toolbar_selected_background
                    )
                }
                binding?.calendarButton?.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(), R.color.toolbarIconAccentActive
                    ), PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    private val playbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            // Events are told apart by the BroadcastReceiverType extra. Finish, stop, pause, reset
            // and error set the playing task id to -1. Prepared, resume and buffering pass the
            // broadcast's taskId, which is -1 when that extra is missing.
            if (intent.action == PlaybackService.className) {
                val type = intent.getStringExtra("BroadcastReceiverType")
                when (type) {
                    "OnPrepared" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(
                            intent.getIntExtra(
                                "taskId", -1
                            )
                        )
                    }
                    "OnRealPlaybackMetadataFetch" -> {
                        // A missing Progress extra reaches the listener as -1.0.
                        progressListener?.invoke(
                            intent.getIntExtra(
                                "Progress", -1
                            ).toDouble()
                        )
                    }
                    "OnFinished" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(-1)
                    }
                    "OnError" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(-1)

                        // What and Extra are read with -1 defaults. Example: What
                        // MEDIA_ERROR_UNKNOWN with Extra MEDIA_ERROR_TIMED_OUT gives the timeout
                        // message, and with Extra Int.MIN_VALUE gives the no-internet message.
                        // What 808 maps to the file-not-found message, and any other What gives
                        // the unknown-error message.
                        val what = intent.getIntExtra("What", -1)

                        @StringRes
                        val message: Int = when (what) {
                            MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                                when (intent.getIntExtra("Extra", -1)) {
                                    MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                                        R.string.time_out_playback_error
                                    }
                                    Int.MIN_VALUE -> {
                                        R.string.no_internet_playback_error
                                    }
                                    else -> {
                                        R.string.unknown_playback_error
                                    }
                                }
                            }
                            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                                when (intent.getIntExtra("Extra", -1)) {
                                    MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                                        R.string.time_out_playback_error
                                    }
                                    Int.MIN_VALUE -> {
                                        R.string.no_internet_playback_error
                                    }
                                    else -> {
                                        R.string.server_died_playback_error
                                    }
                                }
                            }
                            808 -> {
                                R.string.file_not_found_playback
                            }
                            else -> {
                                R.string.unknown_playback_error
                            }
                        }

                        // The snackbar is attached to the binding root; it is skipped when the
                        // view is already gone, and the field is cleared again on dismissal.
                        binding?.apply {
                            root?.also { view ->
                                snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                                snackbar?.addCallback(object : Snackbar.Callback() {
                                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                        super.onDismissed(transientBottomBar, event)
                                        snackbar = null
                                    }
                                })
                                snackbar?.show()
                            }
                        }
                    }
                    "OnReset" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(-1)
                    }
                    "OnPlaybackNotAllowed" -> {
                        // Blocked playback shows the warning title and the playback-blocked
                        // message through dialogNavigator.saveCredentials.
                        dialogNavigator.saveCredentials(
                            getString(R.string.warning),
                            getString(R.string.audio_playback_blocked)
                        )
                    }
                    "OnStopped" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(-1)
                    }
                    "OnPaused" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(-1)
                    }
                    "OnResume" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(
                            intent.getIntExtra("taskId", -1)
                        )
                    }
                    "OnBuffering" -> {
                        taskHistoryPresenter.updateTaskIdPlaying(
                            intent.getIntExtra("taskId", -1)
                        )
                    }
                }
            }
        }
    }

    /**
     * Search is debounced. Each change to the trimmed text records it, shows loading and posts a
     * check after 1 s, and only the post whose text still matches the latest recorded text calls
     * filter. Example: typing "a" then "ab" quickly posts twice; after 1 s the first post sees
     * "ab" and skips, and the second filters "ab".
     */
    private val searchTextWatcher: TextWatcher = object : TextWatcher {
        private var searchText: String = ""
        override fun afterTextChanged(s: Editable?) {
            // TODO Not Used
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // TODO Not Used
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Changes that only add or remove outer whitespace trim to the same text and return at
            // the check below without filtering.
            val trimmedSearchText = s.toString().trim()

            // Prevent the filter from running if the searchText hasn't changed
            if (trimmedSearchText == searchText) {
                return
            }

            // Update the search text for the next run
            searchText = trimmedSearchText

            showLoading(true)

            try {
                Handler().postDelayed({
                    if (trimmedSearchText == searchText) {
                        pagePosition = 0
                        taskHistoryPresenter.filter(trimmedSearchText)
                    }
                }, 1000)
            } catch (th: Exception) {
                LoggerDelegate.emitter?.invoke(th)
            }
        }
    }

    companion object {
        /**
         * @return {@link String} Tag Name of this fragment
         */
        val tag = TaskHistoryFragment::class.java.name
    }
}
