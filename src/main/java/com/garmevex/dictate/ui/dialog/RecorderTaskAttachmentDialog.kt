/*
 * Shows a recorder task's attachments in a bottom dialog and lets the user include, exclude or
 * delete one by long-press, or ask for the file manager or camera through a navigation result.
 * Dependencies are injected in onCreate before the presenter attaches this view. onViewCreated
 * then sets up the views and an adapter and asks the presenter to load by the "uuid" argument. The
 * presenter answers through onTaskAttachmentsLoaded. The presenter owns the attachment list: the
 * adapter reads items only through the AttachmentCollector methods, which delegate to it.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.di.factories.RecorderTaskAttachmentsModule
import app.di.task.RecorderTaskAttachmentsComponent
import base.componentProvider
import app.navigation.RecorderNavigator
import app.task.adapter.AttachmentCollector
import app.task.adapter.TaskAttachmentAdapter
import app.ui.binding.FragmentTaskAttachmentsBinding
import app.util.getFilesDirPath
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenter
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import com.garmevex.speech.write.R
import java.io.File
import javax.inject.Inject

class RecorderTaskAttachmentDialog : BaseBottomDialog<FragmentTaskAttachmentsBinding>(),
    RecorderTaskAttachmentsPresenter.RecorderTaskAttachmentsView, AttachmentCollector {

    /**
     * Sent as the navigation result keyed by className; the value tells the receiver whether to
     * open the file manager or the camera.
     */
    enum class AttachmentAction {
        OPEN_FILE_MANAGER,
        SHOW_CAMERA_PHOTO_ACTIVITY
    }

    /**
     * Set only by component.inject in onCreate, so it must not be touched before that call.
     */
    @Inject
    lateinit var recorderTaskAttachmentsPresenter: RecorderTaskAttachmentsPresenter

    /**
     * Built lazily on its first use in onCreate, from the app-wide component that
     * componentProvider returns.
     */
    private val component by lazy {
        RecorderTaskAttachmentsComponent.builder()
            .appComponent(componentProvider().appComponent)
            .recorderTaskAttachmentsModule(RecorderTaskAttachmentsModule())
            .build()
    }

    // The attach parameter is ignored; the binding is always inflated without attaching to the parent
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentTaskAttachmentsBinding =
        { inflater, container, _ -> FragmentTaskAttachmentsBinding.inflate(inflater, container, false) }

    /**
     * Reports ready only while the fragment is added to an activity.
     */
    override fun ready(): Boolean = isAdded

    override fun isTranslucent(): Boolean {
        return readOnly
    }

    /**
     * The card id is ignored; any hide request closes the whole dialog.
     */
    override fun hideCard(recorderCardId: Long) {
        dismiss()
    }

    /**
     * Looks the item up by adapter position in the presenter's list; null when there is none.
     */
    override fun getTaskAttachment(position: Int): TaskAttachment? {
        return recorderTaskAttachmentsPresenter.getTaskAttachment(index = position)
    }

    override fun getAttachmentCount(): Int {
        return recorderTaskAttachmentsPresenter.taskAttachmentSize()
    }

    /**
     * Starts false; isTranslucent reports this value.
     */
    private var readOnly: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the presenter field exists before any base-class
        // setup, and attachView runs only after it is injected.
        component.inject(recorderTaskAttachmentsDialog = this)
        super.onCreate(savedInstanceState)

        recorderTaskAttachmentsPresenter.attachView(view = this)
    }

    override fun onDestroy() {
        super.onDestroy()
        recorderTaskAttachmentsPresenter.destroy()
    }

    override fun onResume() {
        super.onResume()

        // The click handlers disable these buttons so a request cannot be sent twice; returning to
        // this screen enables them again.
        binding?.addAttachmentButton?.isEnabled = true
        binding?.openCameraButton?.isEnabled = true
    }

    /**
     * On success a fresh adapter picks up the loaded list; on error the empty state shows a fixed
     * message, and nothing is shown if there is no context.
     */
    override fun onTaskAttachmentsLoaded(error: Boolean) {
        if (!error) {
            setupAdapter()
            showContent()
        } else {
            context?.let {
                val errorMessage = it.resources.getString(R.string.no_attachment_found)
                showEmptyState(errorMessage)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is set before loading so the list already reads the presenter's current
        // count, which the load callback later refreshes.
        setupViews()
        disableRefresh()
        setupAdapter()
        loadAttachments()
    }

    private fun setupAdapter() {
        // Notifies the old adapter, if any, and then replaces it. Inside apply `this` is the
        // RecyclerView, hence the labelled reference, and the new adapter always gets readOnly =
        // true.
        binding?.attachmentsRecyclerView?.adapter?.notifyDataSetChanged()

        context?.let {
            binding?.attachmentsRecyclerView?.apply {
                setHasFixedSize(true)
                adapter = TaskAttachmentAdapter(context = it, collector = this@RecorderTaskAttachmentDialog, readOnly = true)
            }
        }
    }

    private fun disableRefresh() {
        binding?.swipeRefreshLayout?.isEnabled = false
    }

    private fun setupViews() {
        binding?.toolbarTitle?.text = resources.getString(R.string.attachments)
        binding?.toolbar?.setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
        binding?.toolbar?.setNavigationOnClickListener {
            navigator().navigateBack()
        }

        binding?.addAttachmentButton?.setOnClickListener {
            it.isEnabled = false
            setNavigationResult(className, AttachmentAction.OPEN_FILE_MANAGER)
        }

        binding?.openCameraButton?.setOnClickListener {
            it.isEnabled = false
            setNavigationResult(className, AttachmentAction.SHOW_CAMERA_PHOTO_ACTIVITY)
        }
    }

    /**
     * A plain click does nothing; only a long-press opens the options.
     */
    override fun onAttachmentClick(identifier: Int) {
    }

    private fun loadAttachments() {
        // Without a "uuid" argument nothing is loaded and the list stays as first set up.
        val uuid = this.arguments?.getString("uuid")

        uuid?.let { cardUUID ->
            this.recorderTaskAttachmentsPresenter.loadData(uuid = cardUUID)
        }
    }

    override fun onAttachmentLongClick(identifier: Int) {
        showAttachmentOptions(taskAttachmentId = identifier)
    }

    private fun showAttachmentOptions(
        taskAttachmentId: Int
    ) {
        activity?.let {
            val alertDialog = AlertDialog.Builder(it)
            alertDialog.setTitle(R.string.attachment_options)

            val taskAttachment = recorderTaskAttachmentsPresenter.getTaskAttachmentForId(id = taskAttachmentId)
            // An attachment the presenter cannot find counts as not included, so its option reads
            // "include".
            val attachmentIncluded = taskAttachment?.include ?: false
            val options = ArrayList<Int>()

            when {
                this.recorderTaskAttachmentsPresenter.canTaskAttachmentBeIncluded(attachmentId = taskAttachmentId) -> {
                    val includeExcludeStringId = if (attachmentIncluded) {
                        R.string.exclude
                    } else {
                        R.string.include
                    }

                    options.add(element = includeExcludeStringId)
                }
            }

            options.add(element = R.string.delete)
            val itemsString = options.map<Int, CharSequence> { optionId -> alertDialog.context.resources.getString(optionId) }
                .toTypedArray()

            // The list holds [include/exclude, delete] or just [delete]. With two items, i = 0
            // toggles and i = 1 deletes; with one item, i = 0 is shifted to 1, so tapping it
            // deletes.
            alertDialog.setItems(itemsString) { _, i ->
                // Without the include/exclude option the only item is delete
                val which = if (itemsString.size == 1) {
                    i + 1
                } else {
                    i
                }

                when (which) {
                    0 -> {
                        // Include/Exclude the attachment
                        this.recorderTaskAttachmentsPresenter.includeTaskAttachment(
                            attachmentId = taskAttachmentId,
                            shouldInclude = !attachmentIncluded
                        )
                    }
                    1 -> {
                        // Delete the attachment
                        recorderTaskAttachmentsPresenter.deleteTaskAttachment(attachmentId = taskAttachmentId, picturesDirectory = File(alertDialog.context.getFilesDirPath()))
                    }
                }
            }

            alertDialog.show()
        }
    }

    private fun showContent() {
        binding?.swipeRefreshLayout?.isRefreshing = false
        binding?.swipeRefreshLayout?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.GONE
        binding?.warningTextView?.visibility = View.GONE
    }

    private fun showEmptyState(warningMessage: String) {
        binding?.swipeRefreshLayout?.isRefreshing = false
        binding?.swipeRefreshLayout?.visibility = View.GONE
        binding?.progressBar?.visibility = View.GONE
        binding?.warningTextView?.visibility = View.VISIBLE
        binding?.warningTextView?.text = warningMessage
        // Removes the adapter so no stale rows remain behind the warning.
        binding?.attachmentsRecyclerView?.adapter = null
    }

    companion object {
        /**
         * Used both as the navigation-result key and as the public tag.
         */
        private val className: String = RecorderTaskAttachmentDialog::class.java.name

        val tag: String
            get() = className
    }

    /**
     * Resolved on first access; it throws ClassCastException unless the parent is a
     * NavHostFragment whose primary fragment is a RecorderFragment.
     */
    private val recorderViewModel: RecorderNavigator by lazy {
        ((parentFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment as RecorderFragment).recorderNavigator
    }
}
