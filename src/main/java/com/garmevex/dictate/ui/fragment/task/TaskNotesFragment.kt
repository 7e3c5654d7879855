/*
 * Shows the notes of one task in a list and lets the user add a note or tap one to pass it back to
 * the presenter for resending. onCreate injects the presenter and attaches this fragment as its
 * view; onViewCreated wires the toolbar, the add button, the warning text and swipe-to-refresh,
 * then asks the presenter to load notes for the "taskId" argument. The presenter answers through
 * the view callbacks, which switch between the list, the progress bar and a styled warning
 * message. The adapter reads notes through getNote and getCount, which delegate to the presenter's
 * list, so that list is the single store the screen draws from.
 */
package com.garmevex.dictate.ui.fragment.task

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.task.adapter.TaskNoteAdapter
import app.task.adapter.TaskNoteSource
import base.BaseBindingFragment
import base.application
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.presenter.task.TaskNotesPresenter
import com.garmevex.dictate.ui.dialog.AddTaskNoteDialog
import com.garmevex.speech.write.R
import app.di.task.DaggerTaskNotesComponent
import app.di.task.TaskNotesFragmentInjector
import app.ui.binding.TaskNotesFragmentBinding
import javax.inject.Inject
import app.di.factories.TaskNotesModule
import app.navigation.removeResult

/**
 * Serves as both the presenter's view and the adapter's data source, so a notifyDataSetChanged
 * call is enough to make the list re-read the presenter's notes.
 */
class TaskNotesFragment : BaseBindingFragment<TaskNotesFragmentBinding>(),
    TaskNotesPresenter.TaskNotesView, TaskNoteSource {

    companion object {
        private val TAG = TaskNotesFragment::class.java.name
    }

    @Inject
    lateinit var taskNotesPresenter: TaskNotesPresenter

    /**
     * Built lazily on first access, which is the inject call in onCreate; it needs the
     * application's appComponent to exist by then.
     */
    private val component: TaskNotesFragmentInjector by lazy {
        DaggerTaskNotesComponent.builder()
            .appComponent(application().appComponent)
            .taskNotesModule(TaskNotesModule())
            .build()
    }

    // The binding is never attached to the parent; the flag is ignored
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> TaskNotesFragmentBinding =
        { inflater, parent, _ -> TaskNotesFragmentBinding.inflate(inflater, parent, false) }

    /**
     * inject must run before attachView, because taskNotesPresenter is lateinit and reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        component.inject(this)
        super.onCreate(savedInstanceState)
        taskNotesPresenter.attachView(this)
    }

    /**
     * Listeners are set before the first load, so a tap or swipe during loading already works; the
     * "forceAddNote" argument opens the dialog at once, without the delay the add button uses.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupSwipeRefresh()
        loadTaskNotes()

        // Check if we should directly show the add note dialog
        if (arguments?.getBoolean("forceAddNote") == true) {
            showAddNoteDialog()
        }
    }

    /**
     * True only while the fragment is attached to an activity; showAddNoteDialog checks it before
     * touching the navigator.
     */
    override fun ready(): Boolean {
        return isAdded
    }

    private fun setupToolbar() {
        binding?.toolbarTitle?.text = resources.getString(R.string.notes)

        // Setup back button
        binding?.toolbar?.setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
        binding?.toolbar?.setNavigationOnClickListener {
            goBack()
        }

        // Setup add button
        binding?.addNotesButton?.setOnClickListener {
            // The dialog opens 250 ms after the tap, and isAdded is checked again when the
            // runnable fires, because the fragment may have been detached in between.
            try {
                Handler().postDelayed({
                    if (isAdded) {
                        showAddNoteDialog()
                    }
                }, 250L)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }

        // Setup warning TextView click
        binding?.warningTextView?.setOnClickListener {
            // A tap on the warning swaps it for the progress bar and reloads after 500 ms, again
            // only if the fragment is still attached then.
            binding?.warningTextView?.visibility = View.GONE
            binding?.taskNotesProgressBar?.visibility = View.VISIBLE

            try {
                Handler().postDelayed({
                    if (isAdded) {
                        loadTaskNotes()
                    }
                }, 500L)
            } catch (e: java.lang.Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }

    private fun setupSwipeRefresh() {
        binding?.swipeRefreshLayout?.setColorSchemeResources(
            R.color.progressBarPrimary,
            R.color.colorAccentSecondary,
            R.color.colorAccentQuaternary
        )

        // The spinner started by a swipe is stopped by hideRefreshing in onTaskNotesLoaded,
        // onError and notifyInvalidToken.
        binding?.swipeRefreshLayout?.setOnRefreshListener {
            if (isAdded) {
                loadTaskNotes()
            }
        }
    }

    /**
     * Runs only from onTaskNotesLoaded, when the list has no adapter yet; if the context is gone,
     * the adapter gets an empty user string.
     */
    private fun setupRecyclerView() {
        binding?.taskNotesRecyclerView?.setHasFixedSize(true)

        val user = context?.resources?.getString(R.string.user) ?: ""
        val adapter = TaskNoteAdapter(
            this,
            user
        )
        binding?.taskNotesRecyclerView?.adapter = adapter

        binding?.swipeRefreshLayout?.visibility = View.VISIBLE
        binding?.taskNotesProgressBar?.visibility = View.GONE

        // Scroll to the last note initially
        adapter.itemCount.let { count ->
            binding?.taskNotesRecyclerView?.scrollToPosition(count - 1)
        }
    }

    private fun loadTaskNotes() {
        // Bundle.getInt returns 0 when the key is absent; taskId is null, and nothing loads, only
        // when there are no arguments at all.
        val taskId = arguments?.getInt("taskId")

        taskId?.let {
            taskNotesPresenter.loadData(it)
        }
    }

    /**
     * Going back only resets the navigator state; the fragment does nothing else here.
     */
    private fun goBack() {
        navigator().resetState()
    }

    private fun showAddNoteDialog() {

        // Guards both callers: the forceAddNote path and the delayed button runnable.
        if (!ready()) {
            return
        }

        // Clears what is stored under the dialog's TAG before the dialog is shown again.
        removeResult<Boolean>(this, AddTaskNoteDialog.TAG)

        // Defaults to false when the flag or the arguments are missing, and is passed on as
        // isWrapContent.
        val fromRecorder =
            arguments?.getBoolean("fromRecorder", false) ?: false

        navigator().showAddTaskNoteDialog(
            isWrapContent = fromRecorder,
            viewLifecycleOwner = this,
        ) { text ->
            navigator().resetState()
            // The presenter then reports back through onTaskNoteSent or onSendTaskNoteError.
            taskNotesPresenter.sendTaskNote(text)
        }
    }

    /**
     * Clears the spinner only while attached and only if it is running.
     */
    private fun hideRefreshing() {
        if (isAdded) {
            binding?.swipeRefreshLayout?.let {
                if (it.isRefreshing) {
                    it.isRefreshing = false
                }
            }
        }
    }

    /**
     * When appendedData is true, the list and progress bar are hidden and a two-part tappable
     * message is shown; otherwise the first result creates the adapter, and later results refresh
     * it and may scroll to the end.
     */
    override fun onTaskNotesLoaded(scrollToLast: Boolean, appendedData: Boolean) {
        hideRefreshing()

        if (appendedData) {
            binding?.swipeRefreshLayout?.visibility = View.GONE
            binding?.taskNotesProgressBar?.visibility = View.GONE
            binding?.warningTextView?.visibility = View.VISIBLE

            val builder = SpannableStringBuilder()

            val boldSpan = StyleSpan(Typeface.BOLD)
            // The builder is still empty, so boldStart and primaryColorStart are both 0 and both
            // spans cover exactly the title; the hint after "\n\n" starts at title length plus 2,
            // e.g. 16 for a 14-character title.
            val boldStart = builder.length
            val primaryColorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorTextPrimary
                )
            )
            val primaryColorStart = builder.length
            builder.append(resources.getString(R.string.no_notes_found))
            builder.setSpan(
                primaryColorSpan, primaryColorStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                boldSpan, boldStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            builder.append("\n\n")

            val secondaryColorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorTextSecondary
                )
            )
            val secondaryColorStart = builder.length
            // Draws the hint at 80% of the title's text size.
            val scaleSpan = RelativeSizeSpan(0.8f)
            val scaleStart = builder.length
            builder.append(resources.getString(R.string.tap_to_refresh))
            builder.setSpan(
                scaleSpan, scaleStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                secondaryColorSpan, secondaryColorStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            binding?.warningTextView?.text = builder

        } else {
            binding?.warningTextView?.visibility = View.GONE
            binding?.taskNotesProgressBar?.visibility = View.GONE

            // Uses let rather than ?.let, so the null adapter reaches this block, and that null
            // marks the first load.
            binding?.taskNotesRecyclerView?.adapter.let {
                if (it == null) {
                    setupRecyclerView()
                    // Returning skips notifyDataSetChanged, because the new adapter already reads
                    // the current list and setupRecyclerView makes the swipe layout visible.
                    return
                }

                binding?.swipeRefreshLayout?.visibility = View.VISIBLE
                binding?.taskNotesRecyclerView?.adapter?.notifyDataSetChanged()

                // Scroll to the last note if requested
                if (scrollToLast) {
                    // Scrolls to the last index, e.g. position 6 for 7 notes.
                    binding?.taskNotesRecyclerView?.let { recyclerView ->
                        recyclerView.adapter?.let { adapter ->
                            recyclerView.smoothScrollToPosition(
                                adapter.itemCount - 1
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter reads through getNote and getCount, so notifying makes it re-read the
     * presenter's list before scrolling to the last item.
     */
    override fun onTaskNoteSent() {
        binding?.taskNotesRecyclerView?.adapter?.notifyDataSetChanged()

        // Scroll to bottom after sending a new note
        binding?.taskNotesRecyclerView?.let { recyclerView ->
            recyclerView.adapter?.let { adapter ->
                recyclerView.smoothScrollToPosition(
                    adapter.itemCount - 1
                )
            }
        }
    }

    /**
     * No message is shown; the list is only rebound from the presenter's current notes.
     */
    override fun onSendTaskNoteError(errorMessage: ErrorMessage) {
        binding?.taskNotesRecyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Builds the same styled warning as the empty case but with the load-failure title; otherwise
     * it only hides the warning and shows the list, leaving the progress bar and swipe layout as
     * they were.
     */
    override fun onError(errorMessage: ErrorMessage, appendedData: Boolean) {
        hideRefreshing()

        if (appendedData) {

            binding?.swipeRefreshLayout?.visibility = View.GONE
            binding?.taskNotesProgressBar?.visibility = View.GONE
            binding?.warningTextView?.visibility = View.VISIBLE

            val builder = SpannableStringBuilder()

            val boldSpan = StyleSpan(Typeface.BOLD)
            val boldStart = builder.length
            val primaryColorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorTextPrimary
                )
            )
            val primaryColorStart = builder.length
            builder.append(resources.getString(R.string.failed_load_notes))
            builder.setSpan(
                primaryColorSpan, primaryColorStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                boldSpan, boldStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            builder.append("\n\n")

            val secondaryColorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorTextSecondary
                )
            )
            val secondaryColorStart = builder.length
            val scaleSpan = RelativeSizeSpan(0.8f)
            val scaleStart = builder.length
            builder.append(resources.getString(R.string.tap_to_refresh))
            builder.setSpan(
                scaleSpan, scaleStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                secondaryColorSpan, secondaryColorStart,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            binding?.warningTextView?.text = builder

        } else {
            binding?.warningTextView?.visibility = View.GONE
            binding?.taskNotesRecyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Stops any refresh spinner and asks the navigator to dismiss its dialog.
     */
    override fun notifyInvalidToken() {
        hideRefreshing()
        navigator().dismissDialog()
    }

    /**
     * getOrNull returns null for an out-of-range position instead of throwing.
     */
    override fun getNote(position: Int): TaskNote? {
        return taskNotesPresenter.getTaskNotes().getOrNull(position)
    }

    /**
     * Reads the live size each time, so it matches getNote after any change to the presenter's
     * list.
     */
    override fun getCount(): Int {
        return taskNotesPresenter.getTaskNotes().size
    }

    /**
     * Passes the clicked position straight to resendTaskNote.
     */
    override fun onNoteClicked(position: Int) {
        taskNotesPresenter.resendTaskNote(position)
    }
}
