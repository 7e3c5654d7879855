/*
 * Shows the attachments of one task in a list and lets the user add files from a system picker or
 * the camera, download and open them, include or exclude them, and delete them. The injected
 * presenter owns the attachment list and does the loading, downloading, including and deleting,
 * then reports back through the TaskAttachmentsView callbacks, which switch the screen between
 * loading, empty and content states. The list adapter reads rows back through the
 * AttachmentCollector methods. New files are checked for size and MIME type, then handed to
 * TaskAttachmentUploadService. Its local broadcasts come back through a receiver that is
 * registered only between onResume and onPause.
 */
package com.garmevex.dictate.ui.fragment.task

import app.task.adapter.AttachmentCollector
import app.task.adapter.TaskAttachmentAdapter
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.Uri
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.BaseBindingFragment
import base.componentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.DownloadRequestResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.helper.TaskAttachmentChange
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenter
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService
import com.garmevex.dictate.ui.dialog.CameraPhotoDialog
import com.garmevex.speech.write.R
import app.ui.binding.FragmentTaskAttachmentsBinding
import app.di.task.DaggerTaskAttachmentsComponent
import app.di.task.TaskAttachmentsFragmentInjector
import app.di.factories.TaskAttachmentsModule
import java.io.File
import java.io.InputStream
import javax.inject.Inject
import app.navigation.TaskAttachmentNavigator
import app.navigation.removeResult
import app.util.getFilesDirPath
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT
import com.garmevex.dictate.rules.domain.request.TOO_MANY_FAILED_ATTEMPTS

/**
 * Acts as the presenter's view and as the data source for the list adapter, so the presenter's
 * list is the single store that both sides read.
 */
class TaskAttachmentsFragment : BaseBindingFragment<FragmentTaskAttachmentsBinding>(),
    AttachmentCollector,
    TaskAttachmentsPresenter.TaskAttachmentsView {
    /**
     * Set by getComponent().inject in onCreate. Using it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var taskAttachmentsPresenter: TaskAttachmentsPresenter

    @Inject
    lateinit var taskAttachmentsRouter: TaskAttachmentNavigator

    /**
     * Inflates with attachToParent false, whatever flag the base class passes in.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentTaskAttachmentsBinding
        get() = { layoutInflater, container, _ ->
            FragmentTaskAttachmentsBinding.inflate(layoutInflater, container, false)
        }

    /**
     * The download progress dialog and two views inside it. All three are non-null only while the
     * dialog is showing, and dismissProgressDialog clears them together.
     */
    private var progressDialog: AlertDialog? = null
    private var progressBar: ProgressBar? = null
    private var percentageTextView: TextView? = null

    /**
     * Built once on first access from the application component exposed by componentProvider(), so
     * later lookups reuse the same component.
     */
    private val daggerComponent by lazy {
        DaggerTaskAttachmentsComponent.builder()
            .appComponent(componentProvider().appComponent())
            .taskAttachmentsModule(TaskAttachmentsModule())
            .build()
    }

    private fun getComponent(): TaskAttachmentsFragmentInjector {
        return daggerComponent
    }

    /**
     * Called by the adapter to size the list. It reads the presenter's list directly, so it is
     * only valid after injection.
     */
    override fun getAttachmentCount(): Int {
            return taskAttachmentsPresenter.taskAttachments.size
        }

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    override fun getTaskAttachment(position: Int): TaskAttachment? {
        return taskAttachmentsPresenter.taskAttachments.getOrNull(position)
    }

    /**
     * Does nothing when the fragment has no context. Otherwise the presenter downloads into the
     * app files directory and reports progress through the onDownloadTaskAttachment callbacks.
     */
    override fun onAttachmentClick(position: Int) {
        context?.run {
            taskAttachmentsPresenter.download(File(getFilesDirPath()), position)
        }
    }

    /**
     * The options menu opens only if the presenter still has an attachment at this position.
     */
    override fun onAttachmentLongClick(position: Int) {
        taskAttachmentsPresenter.getTaskAttachment(position)?.let { showAttachmentOptions(it) }
    }

    private fun openAttachment(taskAttachment: TaskAttachment) {
        taskAttachmentsRouter.openTaskAttachment(taskAttachment)
    }

    override fun ready(): Boolean {
        return isAdded
    }

    override fun notifyInvalidToken() {}

    /**
     * Only the file-picker request is handled here. A cancelled pick or a result without a URI is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            CHOOSE_FILE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        handlePickedUri(uri)
                    }
                }
            }
        }
    }

    /**
     * Injection has to come first, because attachView and setFragment read the lateinit fields it
     * fills in.
     */
    override fun onCreate(savedInstance: Bundle?) {
        getComponent().inject(this)
        super.onCreate(savedInstance)
        taskAttachmentsPresenter.attachView(this)
        taskAttachmentsRouter.setFragment(this)
    }

    override fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage) {
        showErrorDialog(errorMessage, R.string.failed_delete_attachment, null)
    }

    /**
     * Dismisses any open progress dialog so its window does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissProgressDialog()
    }

    /**
     * Only jpg, png and jpeg files are passed on to the router to be opened.
     */
    override fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment) {
        dismissProgressDialog()
        openDownloadedFile(taskAttachment)
    }

    /**
     * Waits 500 ms, dismisses the progress dialog, then waits another 500 ms before showing the
     * error. Each step checks isAdded first, so nothing runs after the fragment has been detached.
     */
    override fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage) {
        try {
            val handler = Handler()
            handler.postDelayed(
                {
                    if (isAdded) {
                        dismissProgressDialog()

                        val delayMillis = 500L
                        try {
                            val handler2 = Handler()
                            handler2.postDelayed(
                                {
                                    if (isAdded) {
                                        // The codes listed here get a fixed description; -1 means
                                        // none, and then showErrorDialog builds the text from the
                                        // error code instead.
                                        val description =
                                            when (errorMessage.code) {
                                                DownloadRequestResult.QUARANTINE ->
                                                    R.string.task_attachment_quarantine
                                                DownloadRequestResult.UNAVAILABLE ->
                                                    R.string.task_attachment_quarantine
                                                DownloadRequestResult.UNKNOWN ->
                                                    R.string.task_attachment_unknown_error
                                                else -> -1
                                            }
                                        showErrorDialog(
                                            errorMessage,
                                            R.string.failed_download_task_attachment,
                                            if (description != -1) description else null
                                        )
                                    }
                                },
                                delayMillis
                            )
                        } catch (e: Exception) {
                            LoggerDelegate.emitter?.invoke(e)
                        }
                    }
                },
                500L
            )
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Calling showProgressDialog on every update is harmless, because it returns early when a
     * dialog already exists.
     */
    override fun onDownloadTaskAttachmentProgress(progress: Int) {
        showProgressDialog()
        updateProgress(progress)
    }

    override fun onDownloadTaskAttachmentStarted() {
        showProgressDialog()
    }

    /**
     * Both parameters are ignored. Any load failure produces the same empty-state message.
     */
    override fun onError(error: ErrorMessage, download: Boolean) {
        context?.let {
            showEmptyState(it.resources.getString(R.string.failed_load_attachments))
        }
    }

    override fun onIncludeTaskAttachmentError(
        errorMessage: ErrorMessage,
        taskAttachment: TaskAttachment
    ) {
        // The title is chosen from the attachment's include flag as it stands when the error
        // arrives.
        showErrorDialog(
            errorMessage,
            if (taskAttachment.include) R.string.failed_exclude_attachment else R.string.failed_include_attachment,
            null
        )
    }

    /**
     * Paired with registration in onResume, so upload broadcasts are only handled while the
     * fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        unregisterUploadReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerUploadReceiver()
        // The add and camera click handlers disable their buttons before opening a picker or
        // dialog. Re-enabling them here makes them usable again when the user returns.
        binding?.addAttachmentButton?.isEnabled = true
        binding?.openCameraButton?.isEnabled = true
    }

    /**
     * Keeps the list in step with one change that the presenter has already applied to its own
     * list.
     */
    override fun onTaskAttachmentInsertedOrUpdated(position: Int, changeType: TaskAttachmentChange) {
        if (taskAttachmentsPresenter.taskAttachments.isNotEmpty()) {
            // The adapter can be null here because the loading and empty states detach it.
            if (binding?.attachmentsRecyclerView?.adapter == null) {
                setupAdapter()
            }

            showContentState()

            val adapter = binding?.attachmentsRecyclerView?.adapter

            adapter?.run {
                when (changeType) {
                    TaskAttachmentChange.INSERTED -> {
                        // Rebinds the new row and the row after it.
                        notifyItemRangeChanged(position, 2)

                        // When the adapter does not yet cover the new position, the scroll is
                        // retried once after 500 ms, if the fragment is still added and the row
                        // exists by then.
                        if (itemCount > position) {
                            binding?.attachmentsRecyclerView?.smoothScrollToPosition(position)
                        } else {
                            try {
                                Handler().postDelayed(
                                    {
                                        if (isAdded && itemCount > position) {
                                            binding?.attachmentsRecyclerView?.smoothScrollToPosition(position)
                                        }
                                    },
                                    500
                                )
                            } catch (e: Exception) {
                                LoggerDelegate.emitter?.invoke(e)
                            }
                        }
                    }

                    TaskAttachmentChange.UPDATED -> {
                        notifyItemChanged(position)
                    }

                    TaskAttachmentChange.REMOVED -> {
                        // When the first row is removed and others remain, the row that moves up
                        // to position 0 is rebound as well.
                        if (position == 0 && itemCount > 1) {
                            notifyItemRemoved(position)
                            notifyItemChanged(0)
                        } else {
                            notifyItemRemoved(position)
                        }
                    }
                }
            }
        } else {
            // An empty list after a change shows the empty state instead of an empty list.
            context?.let {
                showEmptyState(it.resources.getString(R.string.no_attachment_found))
            }
        }
    }

    /**
     * A non-empty load always creates a fresh adapter, which replaces any adapter already
     * attached.
     */
    override fun onTaskAttachmentsLoaded(empty: Boolean) {
        if (empty) {
            context?.let {
                showEmptyState(it.resources.getString(R.string.no_attachment_found))
            }
        } else {
            setupAdapter()
            showContentState()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupSwipeRefresh()
        // Loading starts only after the toolbar and swipe-refresh views are set up.
        loadAttachments()
    }

    /**
     * Clearing the fields as well lets showProgressDialog build a new dialog next time instead of
     * returning early.
     */
    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
        progressBar = null
        percentageTextView = null
    }

    /**
     * Accepts any MIME type. The result arrives in onActivityResult under
     * CHOOSE_FILE_REQUEST_CODE.
     */
    private fun chooseFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        val chooser = Intent.createChooser(intent, "Choose a file")
        startActivityForResult(chooser, CHOOSE_FILE_REQUEST_CODE)
    }

    /**
     * Turns a byte count into text with one decimal place. Negative sizes give "N/A" and sizes
     * under 1024 are shown in plain bytes.
     */
    private fun formatFileSize(size: Long): String {
        if (size == Long.MIN_VALUE || size < 0) return "N/A"
        if (size < 1024) return "$size B"
        return when {
            // The dividers are powers of 1024. For example, MAX_FILE_SIZE = 15728640 goes past the
            // KiB bound and gives 15728640 / 1048576 = "15.0 MiB".
            size <= 1048524L -> String.format("%.1f KiB", size.toDouble() / 1024)
            size <= 1073689395L -> String.format("%.1f MiB", size.toDouble() / 1048576)
            size <= 1099457940684L -> String.format("%.1f GiB", size.toDouble() / 1073741824)
            size <= 1125844931261235L -> String.format("%.1f TiB", size.toDouble() / 256)
            size <= 1152865209611504844L -> String.format("%.1f PiB", (size shr 10).toDouble() / 256)
            else -> String.format("%.1f EiB", (size shr 20).toDouble() / 256)
        }
    }

    /**
     * Checks the size before the type. The returns inside use leave this method entirely, after
     * the stream is closed, so a file that fails the size check is never uploaded. If no context
     * or stream is available, the size check is skipped and the file goes straight to the type
     * check.
     */
    private fun handlePickedUri(uri: Uri) {
        context?.let { ctx ->
            ctx.contentResolver?.openInputStream(uri)?.use { inputStream ->
                val fileSize = countStreamBytes(inputStream, MAX_FILE_SIZE)
                // Counting stops at the limit, so a file of exactly 15 MiB or larger is rejected
                // here.
                if (fileSize >= MAX_FILE_SIZE) {
                    showFileSizeError(isTooBig = true)
                    return
                }
                // Zero bytes read means an empty file.
                if (fileSize <= 0) {
                    showFileSizeError(isTooBig = false)
                    return
                }
            }
        }
        checkFileTypeAndUpload(uri)
    }

    /**
     * Reads in 8 KiB chunks and stops at end of stream or once the total reaches the limit. It
     * never reads the whole of a large file. The result can exceed the limit by less than one
     * chunk. For a 20 MiB file, reading stops at 15728640 bytes.
     */
    private fun countStreamBytes(inputStream: InputStream, limit: Long): Long {
        val buffer = ByteArray(8192)
        var total = 0L
        while (total < limit) {
            val read = inputStream.read(buffer)
            if (read < 0) break
            total += read
        }
        return total
    }

    /**
     * Rejects any MIME type that contains "audio" or "video". Types that contain "pdf", such as
     * "application/pdf", first ask whether to include the file. A missing type or any other type
     * is uploaded with include set to false.
     */
    private fun checkFileTypeAndUpload(uri: Uri) {
        val mimeType = context?.contentResolver?.getType(uri)
        if (mimeType != null) {
            if (mimeType.contains("audio") || mimeType.contains("video")) {
                showFileNotAllowedDialog()
                return
            }
            if (mimeType.contains("pdf")) {
                showIncludeDialog("PDF") { include ->
                    uploadAttachment(uri, include)
                }
                return
            }
        }
        uploadAttachment(uri, false)
    }

    /**
     * The upload runs in the service. Its progress comes back through uploadReceiver, not through
     * a return value.
     */
    private fun uploadAttachment(uri: Uri, includeInPdfDocument: Boolean) {
        TaskAttachmentUploadService.startUploadSingle(
            componentProvider(),
            taskAttachmentsPresenter.taskId,
            uri,
            includeInPdfDocument
        )
    }

    /**
     * Both cases show the same message, which contains the formatted limit; only the title
     * differs. "Try again" reopens the file picker.
     */
    private fun showFileSizeError(isTooBig: Boolean) {
        val ctx = activity ?: return
        val maxFileSize = formatFileSize(MAX_FILE_SIZE)
        val message = ctx.resources.getString(R.string.file_too_big_desc, maxFileSize)
        AlertDialog.Builder(ctx, R.style.AppDialog)
            .setTitle(if (isTooBig) R.string.file_too_big else R.string.file_empty)
            .setMessage(message)
            .setPositiveButton(R.string.try_again) { dialog, _ ->
                dialog.dismiss()
                chooseFile()
            }
            .setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }

    /**
     * description, when given, replaces the code-based message text completely.
     */
    private fun showErrorDialog(
        errorMessage: ErrorMessage,
        title: Int,
        description: Int? = null
    ) {
        val activity = activity ?: return
        val code = errorMessage.code
        // For codes other than the three listed, errorRes holds the raw code, but it is only used
        // by branches that handle those three codes.
        val errorRes = when (code) {
            IO_EXCEPTION -> R.string.unknown_error
            NO_INTERNET_CONNECTION -> R.string.internet_error
            TIMEOUT -> R.string.connection_timeout
            else -> errorMessage.code
        }
        val message = if (description != null) {
            getString(description)
        } else {
            // IO_EXCEPTION formats the code into its string; network and timeout errors use fixed
            // strings; TOO_MANY_FAILED_ATTEMPTS shows the server message alone. Any other code
            // shows the message followed by a line built from R.string.error_code and the code.
            when (code) {
                IO_EXCEPTION -> getString(errorRes, code)
                NO_INTERNET_CONNECTION,
                TIMEOUT -> getString(errorRes)
                TOO_MANY_FAILED_ATTEMPTS -> errorMessage.message
                else -> "${errorMessage.message}\n${String.format(getString(R.string.error_code), errorMessage.code)}"
            }
        }
        AlertDialog.Builder(activity, R.style.AppDialog)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }

    /**
     * Clears the stored result under CameraPhotoDialog.TAG before showing the dialog. A returned
     * photo URI goes through the same size and type checks as a picked file.
     */
    private fun startCameraCapture() {
        removeResult(this, CameraPhotoDialog.TAG)
        taskAttachmentsRouter.showCameraPhotoDialog(this) { attachmentUri ->
            attachmentUri?.let { handlePickedUri(it) }
        }
    }

    /**
     * Only one dialog exists at a time. It cannot be dismissed by tapping outside or pressing
     * back, so the cancel button is the only way to stop the download from here.
     */
    private fun showProgressDialog() {
        if (progressDialog != null) return
        val ctx = activity ?: return
        progressDialog = AlertDialog.Builder(ctx, R.style.AppDialog)
            .setView(R.layout.layout_progress)
            .setTitle(R.string.downloading_task_attachment)
            .setMessage(R.string.downloading_task_attachment_preparing)
            .setNegativeButton(R.string.cancel) { _, _ ->
                taskAttachmentsPresenter.cancelDownload()
                // Cancels the download through the presenter first, then clears the dialog
                // references.
                dismissProgressDialog()
            }
            .setCancelable(false)
            .show()
        // The views are looked up after show(), because the dialog's content view is created when
        // it is shown.
        progressBar = progressDialog?.findViewById(R.id.progressBar)
        percentageTextView = progressDialog?.findViewById(R.id.percentageTextView)
    }

    /**
     * Lists include or exclude first, only when the presenter allows it for this attachment, and
     * always lists delete last.
     */
    private fun showAttachmentOptions(
        taskAttachment: TaskAttachment
    ) {
        val dialogBuilder = AlertDialog.Builder(activity ?: return)
        dialogBuilder.setTitle(R.string.attachment_options)
        val isIncluded = taskAttachment.include
        val optionIds = mutableListOf<Int>()
        if (taskAttachmentsPresenter.canTaskAttachmentBeIncluded(taskAttachment)) {
            optionIds.add(if (isIncluded) R.string.exclude else R.string.include)
        }
        optionIds.add(R.string.delete)
        val options = optionIds.map {
            dialogBuilder.context.resources.getString(it)
        }.toTypedArray()

        // With a single option only "delete" is shown, so its position is shifted by one
        dialogBuilder.setItems(options) { _, position ->
            when (position + if (options.size == 1) 1 else 0) {
                // Position 0 is include or exclude, and position 1 is delete. With two options,
                // tapping position 1 deletes; with only delete shown, position 0 shifts to 1.
                0 -> {
                    // The flag is flipped on the attachment object before the presenter is told,
                    // so the presenter receives the requested state.
                    taskAttachment.include = !isIncluded
                    taskAttachmentsPresenter.includeTaskAttachment(taskAttachment)
                }
                1 -> taskAttachmentsPresenter.deleteTaskAttachment(taskAttachment)
            }
        }

        dialogBuilder.show()
    }

    /**
     * Replaces any existing adapter with a new one that reads its rows from this fragment through
     * AttachmentCollector.
     */
    private fun setupAdapter() {
        binding?.attachmentsRecyclerView?.adapter?.notifyDataSetChanged()
        context?.let { ctx ->
            binding?.attachmentsRecyclerView?.setHasFixedSize(true)
            val adapter = TaskAttachmentAdapter(ctx, this, false)
            binding?.attachmentsRecyclerView?.adapter = adapter
        }
    }

    private fun loadAttachments() {
        // Bundle.getInt returns 0 for a missing key, so this returns early only when there are no
        // arguments at all. A taskId of -1 skips loading.
        val taskId = arguments?.getInt("taskId") ?: return
        if (taskId == -1) return
        val adapter = binding?.attachmentsRecyclerView?.adapter
        // The loading spinner, which also detaches the adapter, is shown only on a first load. A
        // refresh keeps the current list on screen.
        if (adapter == null) {
            showLoadingState()
        }
        taskAttachmentsPresenter.loadData(taskId)
    }

    private fun navigateBack() {
        if (isAdded) {
            navigator().resetState()
        }
    }

    private fun openDownloadedFile(taskAttachment: TaskAttachment) {
        when (taskAttachment.format) {
            "jpg", "png", "jpeg" -> openAttachment(taskAttachment)
            "pdf" -> {}
        }
    }

    /**
     * Listens only for TaskAttachmentUploadService.broadcastAction, through the activity's local
     * broadcast manager.
     */
    private fun registerUploadReceiver() {
        activity?.let { proximityActivity ->
            LocalBroadcastManager
                .getInstance(proximityActivity)
                .registerReceiver(
                    uploadReceiver,
                    IntentFilter(
                        TaskAttachmentUploadService
                            .broadcastAction
                    )
                )
        }
    }

    /**
     * Also stops the swipe-refresh spinner, which a pull-to-refresh leaves running.
     */
    private fun showContentState() {
        binding?.let {
            it.swipeRefreshLayout.isRefreshing = false
            it.swipeRefreshLayout.visibility = View.VISIBLE
            it.progressBar.visibility = View.GONE
            it.warningTextView.visibility = View.GONE
        }
    }

    /**
     * Cancel and the two choice buttons all close the dialog, but only the choice buttons call
     * action, and only while the fragment is still added.
     */
    private fun showIncludeDialog(
        extension: String,
        action: (include: Boolean) -> Unit
    ) {
        val ctx = activity ?: return
        val message = ctx.resources.getString(R.string.include_in_the_document_desc, extension)
        AlertDialog.Builder(ctx, R.style.AppDialog)
            .setTitle(R.string.include_in_the_document)
            .setMessage(message)
            .setPositiveButton(R.string.include_positive) { dialog, _ ->
                dialog.dismiss()
                if (isAdded) {
                    action(true)
                }
            }
            .setNegativeButton(R.string.include_negative) { dialog, _ ->
                dialog.dismiss()
                if (isAdded) {
                    action(false)
                }
            }
            .setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(false)
            .show()
    }

    /**
     * "Try again" reopens the file picker so the user can pick a different file.
     */
    private fun showFileNotAllowedDialog() {
        val ctx = activity ?: return
        AlertDialog.Builder(ctx, R.style.AppDialog)
            .setTitle(R.string.attachment_file_not_allowed)
            .setMessage(R.string.attachment_file_not_allowed_desc)
            .setPositiveButton(R.string.try_again) { dialog, _ ->
                dialog.dismiss()
                chooseFile()
            }
            .setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }

    private fun setupSwipeRefresh() {
        binding?.swipeRefreshLayout?.run {
            setColorSchemeResources(
                R.color.progressBarPrimary,
                R.color.colorAccentSecondary,
                R.color.colorAccentQuaternary
            )
            // Pull-to-refresh reloads through the same path as the first load.
            setOnRefreshListener {
                if (isAdded) {
                    loadAttachments()
                }
            }
        }
    }

    private fun setupToolbar() {
        binding?.toolbarTitle?.text = resources.getString(R.string.attachments)
        binding?.toolbar?.setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
        binding?.toolbar?.setNavigationOnClickListener {
            navigateBack()
        }
        // The button is disabled at once so repeated taps during the 250 ms delay cannot open
        // several pickers. onResume enables it again.
        binding?.addAttachmentButton?.setOnClickListener {
            it.isEnabled = false
            try {
                android.os.Handler().postDelayed({
                    if (isAdded) {
                        chooseFile()
                    }
                }, 250)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
        binding?.openCameraButton?.setOnClickListener {
            it.isEnabled = false
            try {
                android.os.Handler().postDelayed({
                    if (isAdded) {
                        startCameraCapture()
                    }
                }, 250)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
        // Tapping the empty-state text shows the spinner and reloads after 500 ms.
        binding?.warningTextView?.setOnClickListener {
            showLoadingState()
            try {
                android.os.Handler().postDelayed({
                    if (isAdded) {
                        loadAttachments()
                    }
                }, 500)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }

    /**
     * Detaching the adapter here is what makes later callbacks create a fresh one.
     */
    private fun showLoadingState() {
        binding?.let {
            it.swipeRefreshLayout.isRefreshing = false
            it.swipeRefreshLayout.visibility = View.GONE
            it.progressBar.visibility = View.VISIBLE
            it.warningTextView.visibility = View.GONE
            it.attachmentsRecyclerView.adapter = null
        }
    }

    /**
     * Builds two paragraphs. The message comes first, in bold and the primary text color, then a
     * blank line, then the refresh hint at 0.8 size in the secondary color. requireContext throws
     * if the fragment is detached.
     */
    private fun showEmptyState(message: String?) {
        binding?.let {
            it.swipeRefreshLayout.isRefreshing = false
            it.swipeRefreshLayout.visibility = View.GONE
            it.progressBar.visibility = View.GONE
            it.warningTextView.visibility = View.VISIBLE
            it.attachmentsRecyclerView.adapter = null
        }
        val builder = SpannableStringBuilder()

        val boldSpan = StyleSpan(Typeface.BOLD)
        val boldStart = builder.length
        val primaryColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextPrimary))
        val primaryColorStart = builder.length
        builder.append(message)
        builder.setSpan(primaryColorSpan, primaryColorStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan, boldStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        builder.append("\n\n")

        val secondaryColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary))
        val secondaryColorStart = builder.length
        val relativeSizeSpan = RelativeSizeSpan(0.8f)
        val relativeSizeStart = builder.length
        builder.append(resources.getString(R.string.tap_to_refresh))
        builder.setSpan(relativeSizeSpan, relativeSizeStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(secondaryColorSpan, secondaryColorStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        binding?.warningTextView?.text = builder
    }

    /**
     * Returns early when there is no activity.
     */
    private fun unregisterUploadReceiver() {
        val proximityActivity = activity ?: return
        LocalBroadcastManager.getInstance(proximityActivity).unregisterReceiver(uploadReceiver)
    }

    /**
     * Clearing the "preparing" message on each update makes room for the bar. A progress of 42
     * shows as "42%".
     */
    private fun updateProgress(progress: Int) {
        progressDialog?.setMessage(null)
        progressBar?.progress = progress
        percentageTextView?.let {
            it.text = String.format("%d%%", progress)
        }
    }

    /**
     * Both broadcast types are handled the same way: the attachment carried in the intent is
     * passed to the presenter to update its entry. Missing intents, other actions and unknown
     * types are ignored.
     */
    private val uploadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            if (
                intent.action !=
                TaskAttachmentUploadService
                    .broadcastAction
            ) {
                return
            }

            when (intent.getStringExtra("BroadcastReceiverType")) {
                "TaskAttachmentUploadStarted" -> {
                    intent.getParcelableExtra<TaskAttachment?>(TaskAttachment.TAG)?.let {
                        taskAttachmentsPresenter.updateTaskAttachment(it)
                    }
                }
                "TaskAttachmentUploaded" -> {
                    intent.getParcelableExtra<TaskAttachment?>(TaskAttachment.TAG)?.let {
                        taskAttachmentsPresenter.updateTaskAttachment(it)
                    }
                }
            }
        }
    }

    companion object {
        private val className = TaskAttachmentsFragment::class.java.name

        /**
         * Identifies the picker result in onActivityResult.
         */
        private const val CHOOSE_FILE_REQUEST_CODE = 1007

        /**
         * 15728640 bytes. A file at or above this size is rejected before upload.
         */
        private const val MAX_FILE_SIZE = (15 * 1024 * 1024).toLong() // 15 MB
    }
}
