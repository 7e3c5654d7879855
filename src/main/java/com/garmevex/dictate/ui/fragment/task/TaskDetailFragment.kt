/*
 * Shows one task's transcript in a WebView, plays its audio through PlaybackService and, when
 * opened from approval, offers approve, reject and send-back actions. onCreate injects and
 * attaches TaskDetailPresenter and restores saved state, and onStart loads the task and registers
 * a local broadcast receiver, which onStop unregisters. The presenter answers through the
 * TaskDetailView callbacks. Playback commands go to the service as intents. The service's
 * broadcasts drive the seek bar, the play/pause button and a Handler runnable that advances the
 * seek bar 100 ms per tick. The fields playing, animatedProgress, durationText and htmlLoaded are
 * shared by the receiver, the seek-bar listener and the presenter callbacks.
 */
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
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import base.appContext
import app.di.task.DaggerTaskDetailComponent
import app.di.task.TaskDetailFragmentInjector
import time.DurationFormat
import app.di.factories.SendBackTaskModule
import app.di.factories.TaskDetailModule
import app.di.factories.UpdateTaskModule
import app.navigation.TaskDetailNavigator
import app.navigation.removeResult
import app.util.TextSpans
import app.util.UserSettingsQueries
import app.util.hasFragmentWithTag
import app.util.AnalyticsHelper
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.createPreviewHTMLAsync
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.ui.dialog.ConfirmApproveRejectDialog
import com.garmevex.dictate.ui.dialog.RejectDocumentDialog
import com.garmevex.dictate.ui.dialog.SendBackDocumentDialog
import com.garmevex.dictate.ui.fragment.recorder.RecorderFragment
import javax.inject.Inject
import com.garmevex.dictate.rules.domain.request.IO_EXCEPTION
import com.garmevex.dictate.rules.domain.request.NO_INTERNET_CONNECTION
import com.garmevex.dictate.rules.domain.request.TIMEOUT

/**
 * Defers an error to the fragment and shows it only if the fragment is still added when the
 * runnable finally runs.
 */
class ErrorMessageRunnable(
    private val taskDetailFragment: TaskDetailFragment,
    private val errorMessage: ErrorMessage
) : Runnable {

    override fun run() {
        if (taskDetailFragment.ready()) {
            taskDetailFragment.handleError(errorMessage)
        }
    }
}


class TaskDetailFragment : BaseBindingFragment<TaskDetailBinding>(),
    TaskDetailPresenter.TaskDetailView {

    private val shortDateFormat by lazy {
        SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
    }

    private val isoDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> TaskDetailBinding =
        { inflater, group, _ -> TaskDetailBinding.inflate(inflater, group, false) }

    private val unknownPlaybackError: Int by lazy {
        R.string.unknown_playback_error
    }

    private val serverDiedPlaybackError: Int by lazy {
        R.string.server_died_playback_error
    }

    /**
     * On dismissal, the snackbar's callback resets the dialog navigator's state.
     */
    class SnackbarCallback(val taskDetailFragment: TaskDetailFragment) : Snackbar.Callback() {

        override fun onDismissed(snackBar: Snackbar, event: Int) {
            super.onDismissed(snackBar, event)
            taskDetailFragment.dialogNavigator.resetState()
            taskDetailFragment.dialogNavigator.resetState()
        }
    }


  @Inject
  lateinit var taskDetailPresenter: TaskDetailPresenter

  @Inject
  lateinit var taskDetailRouter: TaskDetailNavigator

  /**
   * Becomes true once transcript HTML is in the WebView. It decides whether a reload first blanks
   * the page and whether a later load failure shows a dialog instead of the warning view. It is
   * saved across recreation and cleared in onPause.
   */
  private var htmlLoaded: Boolean = false
  /**
   * Gates rescheduling of progressRunnable; the runnable stops itself once this is false.
   */
  private var progressUpdating: Boolean = false
  /**
   * Mirrors the last Playing extra from a NotifyPlayingChanged broadcast.
   */
  private var playing: Boolean = false
  /**
   * Starts as true and is set again in onPause, so the first showTaskUpdated after that resyncs
   * the time label and playback metadata.
   */
  private var pendingTaskUpdate: Boolean = true
  /**
   * Records whether audio was playing when a seek-bar drag began, so the drag's end can resume it.
   */
  private var resumeAfterSeek: Boolean = false
  private var openedFromApproval: Boolean = false

  /**
   * Position in milliseconds that the progress animation has reached; each tick adds 100.
   */
  private var animatedProgress: Int = 0
  /**
   * Both handler and progressRunnable are replaced on every startProgressUpdates call.
   */
  private var handler: Handler? = null
  private var progressRunnable: Runnable? = null

  /**
   * Built lazily on first use in onCreate from the application component and three modules.
   */
  val taskDetailComponentBuilder: TaskDetailFragmentInjector by lazy {
    DaggerTaskDetailComponent.builder()
      .appComponent(appContext().appComponent())
      .taskDetailModule(TaskDetailModule())
      .updateTaskModule(UpdateTaskModule())
      .sendBackTaskModule(SendBackTaskModule())
      .build()
  }

  private var snackbar: Snackbar? = null
  /**
   * Formatted total audio length; once filled, it is reused as the right-hand part of the time
   * label.
   */
  private var durationText: String = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection precedes attachView, because taskDetailPresenter is lateinit until inject runs.
    taskDetailComponentBuilder.inject(this)
    taskDetailPresenter.attachView(this)
    // On first creation the bundle is null and the defaults stay; after recreation, the loaded
    // flag, the send-back reason, the parsed detail and the approval flag come back.
    htmlLoaded = savedInstanceState?.getBoolean("htmlLoaded") ?: false
    savedInstanceState?.getString("reason")?.let { taskDetailPresenter.reason = it }
    savedInstanceState?.getParcelable<TaskDetail>("taskDetail")?.let {
      taskDetailPresenter.taskDetail = it
    }
    savedInstanceState?.let { openedFromApproval = it.getBoolean("openedFromApproval") }

    taskDetailRouter.setFragment(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Also unregistered in onStop; LocalBroadcastManager treats unregistering a receiver that is
    // not registered as a no-op.
    unregisterPlaybackReceiver()
  }

  override fun onStop() {
    unregisterPlaybackReceiver()
    super.onStop()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == android.R.id.home) {
      dialogNavigator.resetState()
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun onPause() {
    // Pauses the service whenever the screen leaves the foreground.
    val pauseIntent = Intent(appContext(), PlaybackService::class.java).apply {
      action = "PausePlayback"
    }
    ContextCompat.startForegroundService(appContext(), pauseIntent)
    super.onPause()
    // Forces a label and metadata resync, and a fade-in instead of a page blanking, on the next
    // showTaskUpdated and showTaskDetail.
    pendingTaskUpdate = true
    htmlLoaded = false
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putBoolean("htmlLoaded", htmlLoaded)
    outState.putString("reason", taskDetailPresenter.reason)
    outState.putParcelable("taskDetail", taskDetailPresenter.taskDetail)
    outState.putBoolean("openedFromApproval", openedFromApproval)
    super.onSaveInstanceState(outState)
  }

  override fun onStart() {
    super.onStart()
    AnalyticsHelper.trackScreen(requireActivity(), "Task Detail Fragment")
    // Runs on every start, so a detail kept by the presenter is shown again before a fresh
    // request; registration pairs with the unregister in onStop.
    loadTaskData()
    registerPlaybackReceiver()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Runs first because it reads openedFromApproval from the arguments, which later callbacks
    // rely on.
    setupClickListeners()
    setupToolbar()
    setupWebView()
    setupSeekBar()

    resetSeekBar()
  }

  override fun ready(): Boolean {
    return isAdded
  }

  override fun showInvalidToken() {
    dialogNavigator.resetState()
  }

  override fun showLoading() {
    binding?.documentWebView?.visibility = View.GONE
    binding?.containerWarningView?.visibility = View.VISIBLE
  }

  /**
   * After 500 ms the dialog state is reset and the send-back dialog reopens with the user's
   * reason. The error follows 250 ms later, over the dialog. Each delayed step checks ready()
   * again, and a Handler created on a thread without a Looper throws, which the catch logs.
   */
  override fun showSendBackError(errorMessage: ErrorMessage, reason: String) {
    try {
      Handler().postDelayed({
        if (ready()) {
          dialogNavigator.resetState()
          showSendBackDialog(reason)
          try {
            Handler().postDelayed({
              if (ready()) {
                handleError(errorMessage)
              }
            }, 250)
          } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
          }
        }
      }, 500)
    } catch (ex: Exception) {
      LoggerDelegate.emitter?.invoke(ex)
    }
  }

  /**
   * The snackbar appears 500 ms later unless the fragment is being removed; its dismissal resets
   * the dialog state only when the screen came from approval.
   */
  override fun showSendBackSuccessful() {
    try {
      Handler().postDelayed({
        if (!isRemoving) {
          binding?.coordinatorLayout?.let {
            Snackbar
              .make(it, R.string.send_back_sent, Snackbar.LENGTH_SHORT)
              .apply {
                addCallback(object : Snackbar.Callback() {
                  override fun onDismissed(snackBar: Snackbar?, event: Int) {
                    super.onDismissed(snackBar, event)
                    if (openedFromApproval) {
                      dialogNavigator.resetState()
                    }
                  }
                })
              }.show()
          }
        }
      }, 500)
    } catch (ex: Exception) {
      LoggerDelegate.emitter?.invoke(ex)
    }
  }

  @SuppressLint("RestrictedApi")
  override fun showTaskDetail(taskDetail: TaskDetail, editable: Boolean) {
    stopRefreshing()

    createPreviewHTMLAsync(taskDetail, "#000000", 16, 16) { html ->
      if (ready()) {
        if (html.isNotEmpty()) {
          // The edit button appears only when the task is editable, the screen came from approval
          // and the presenter allows editing during approval.
          if (editable && openedFromApproval && taskDetailPresenter.editApprovalEnabled) {
            binding?.editFabButton?.visibility = View.VISIBLE
            binding?.editFabButton?.isClickable = true
          } else {
            binding?.editFabButton?.visibility = View.GONE
          }
          binding?.documentWebView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
          // A page already shown is replaced by about:blank before new data loads.
          if (htmlLoaded) {
            binding?.documentWebView?.loadUrl("about:blank")
          }
          binding?.documentWebView?.settings?.textZoom = 80
          // The HTML is sent as base64, so characters such as '#' and '%' in the markup are not
          // read as URL syntax by loadData.
          val encodedHTML = Base64.encodeToString(html.toByteArray(), Base64.DEFAULT)
          binding?.documentWebView?.loadData(encodedHTML, "text/html; charset=utf-8", "base64")
          // Only the first load fades the document in over 500 ms; reloads swap content in place.
          if (!htmlLoaded) {
            binding?.containerWarningView?.visibility = View.GONE
            binding?.documentSwipeRefreshLayout?.alpha = 0F
            binding?.documentSwipeRefreshLayout?.visibility = View.VISIBLE
            binding?.documentSwipeRefreshLayout
              ?.animate()
              ?.alpha(1F)
              ?.setDuration(500L)
              ?.start()
          }
          htmlLoaded = true
        } else {
          binding?.editFabButton?.visibility = View.GONE
          binding?.containerWarningView?.visibility = View.VISIBLE
          binding?.waves?.visibility = View.GONE
          binding?.warningTextView?.alpha = 0F
          binding?.warningTextView?.text = resources.getText(R.string.no_transcription)
          binding?.warningTextView
            ?.animate()
            ?.alpha(1F)
            ?.setStartDelay(500L)
            ?.setDuration(500L)
            ?.start()
          binding?.documentSwipeRefreshLayout?.visibility = View.GONE
        }
      }
    }
  }

  @SuppressLint("RestrictedApi")
  override fun showTaskDetailError(errorMessage: ErrorMessage) {
    stopRefreshing()
    // When a transcript is already shown, it stays and a warning goes through
    // dialogNavigator.saveCredentials; otherwise the document area gives way to a failed-load
    // message.
    if (htmlLoaded) {
      dialogNavigator.saveCredentials(
        getString(R.string.warning),
        getString(R.string.failed_reload_transcription)
      )
    } else {
      binding?.editFabButton?.visibility = View.GONE
      binding?.containerWarningView?.visibility = View.VISIBLE
      binding?.warningTextView?.alpha = 0F
      binding?.warningTextView?.text = resources.getText(R.string.failed_load_transcription)
      binding?.warningTextView
        ?.animate()
        ?.alpha(1F)
        ?.setStartDelay(500L)
        ?.setDuration(500L)
        ?.start()

      binding?.waves?.visibility = View.GONE
      binding?.documentSwipeRefreshLayout?.visibility = View.GONE
    }
  }

  override fun showTaskUpdateError(errorMessage: ErrorMessage) {
    dialogNavigator.resetState()
    handleError(errorMessage)
  }

  override fun showTaskUpdated() {
    // Does nothing unless the fragment is added and the presenter holds a task.
    if (isAdded) {
      taskDetailPresenter.task?.let { task ->
        if (pendingTaskUpdate) {
          pendingTaskUpdate = false
          when (task.playPauseStatus) {
            PlayPauseStatus.PLAYING.value, PlayPauseStatus.PAUSED.value -> {
              updateDurationLabel(task)
              val playBackMetaData =
                Intent(appContext(), PlaybackService::class.java).apply {
                  action = "FetchPlaybackMetadata"
                }
              ContextCompat.startForegroundService(appContext(), playBackMetaData)
            }
            PlayPauseStatus.INIT.value -> {
              binding?.seekBar?.max = 0
              binding?.seekBar?.progress = 0
              updateDurationLabel(task)
            }
          }
        }

        // Only the first part of the returned pair, the styled title, is used.
        val (displayTitle, _) = TextSpans.buildTaskTitle(
          task,
          TextAppearanceSpan(context, R.style.TaskTitle),
          TextAppearanceSpan(context, R.style.TaskVidDob),
          shortDateFormat,
          isoDateFormat,
          resources.getString(R.string.no_name)
        )

        binding?.titleView?.setText(displayTitle, TextView.BufferType.SPANNABLE)

        // A check mark marks a task with notes; with the platform unsupported, the button and
        // counter are hidden.
        if (UserSettingsQueries.isPlatformSupported()) {
          binding?.notesButton?.visibility = View.VISIBLE
          if (task.hasNotes) {
            binding?.notesButtonCounterContainer?.visibility = View.VISIBLE
            binding?.notesButtonCounterTextView?.text = "\u2713"
          } else {
            binding?.notesButtonCounterContainer?.visibility = View.GONE
            binding?.notesButtonCounterTextView?.text = null
          }
        } else {
          binding?.notesButton?.visibility = View.GONE
          binding?.notesButtonCounterContainer?.visibility = View.GONE
          binding?.notesButtonCounterTextView?.text = null
        }

        if (UserSettingsQueries.isTaskAttachmentsEnabled()) {
          binding?.attachmentsButton?.visibility = View.VISIBLE
          if (task.hasAttachments) {
            binding?.attachmentButtonCounterContainer?.visibility = View.VISIBLE
            binding?.attachmentButtonCounterTextView?.text = "\u2713"
          } else {
            binding?.attachmentButtonCounterContainer?.visibility = View.GONE
            binding?.attachmentButtonCounterTextView?.text = null
          }
        } else {
          binding?.attachmentsButton?.visibility = View.GONE
          binding?.attachmentButtonCounterContainer?.visibility = View.GONE
          binding?.attachmentButtonCounterTextView?.text = null
        }

        // A missing audioMeta and a zero duration both disable the button at 40% opacity and hide
        // the seek bar and timer.
        task.audioMeta?.let {
          if (it.duration == 0.0) {
            binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.INIT)
            binding?.playPauseButton?.updateTimerText(resources.getString(R.string.unavailable_audio))
            binding?.playPauseButton?.isEnabled = false
            binding?.playPauseButton?.alpha = 0.4F
            binding?.seekBar?.visibility = View.GONE
            binding?.timeCount?.visibility = View.GONE
          } else {
            // playPauseStatus is used as an index into values(), so each status value has to equal
            // its enum ordinal; an index out of range throws.
            binding?.playPauseButton?.updatePlayPauseStatus(
              PlayPauseStatus.values()[task.playPauseStatus],
              it.duration
            )
            binding?.playPauseButton?.alpha = 1F
            binding?.playPauseButton?.isEnabled = true
            binding?.seekBar?.visibility = View.VISIBLE
            binding?.timeCount?.visibility = View.VISIBLE
          }
        } ?: run {
          binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.INIT)
          binding?.playPauseButton?.updateTimerText(resources.getString(R.string.unavailable_audio))
          binding?.playPauseButton?.isEnabled = false
          binding?.playPauseButton?.alpha = 0.4F
          binding?.seekBar?.visibility = View.GONE
          binding?.timeCount?.visibility = View.GONE
        }

        // The approve/reject bar shows only when the screen came from approval and the task is in
        // status WFA or WFSA. Otherwise the bottom margin is dropped and the document is replaced
        // by the waves and a task-processing message.
        if (openedFromApproval &&
          (task.status == TaskStatus.WFA.value || task.status == TaskStatus.WFSA.value)
        ) {
          binding?.bottomBar?.visibility = View.VISIBLE
        } else {
          val params = binding?.container?.layoutParams as CoordinatorLayout.LayoutParams
          params.bottomMargin = 0
          binding?.bottomBar?.visibility = View.GONE
          binding?.container?.layoutParams = params
          binding?.containerWarningView?.visibility = View.VISIBLE
          binding?.waves?.visibility = View.VISIBLE
          binding?.documentSwipeRefreshLayout?.visibility = View.GONE
          binding?.warningTextView?.setText(R.string.task_processing)
        }
      }
    }
  }

  /**
   * approve picks the approved text; false picks the deleted text.
   */
  override fun showTaskValueUpdated(approve: Boolean) {
    binding?.coordinatorLayout?.let {
      Snackbar
        .make(it,
          if (approve) R.string.task_was_approved else R.string.task_was_deleted,
          Snackbar.LENGTH_SHORT
        ).apply {
          addCallback(object : Snackbar.Callback() {
            override fun onDismissed(snackBar: Snackbar, event: Int) {
              super.onDismissed(snackBar, event)
              dialogNavigator.resetState()
              dialogNavigator.resetState()
            }
          })
        }.show()
    }
  }

  @SuppressLint("RestrictedApi")
  override fun updateEditDocument(hasEditDocument: Boolean) {
    binding?.editFabButton?.visibility =
      if (hasEditDocument && openedFromApproval) View.VISIBLE else View.GONE
  }

  /**
   * Durations are in milliseconds, since they are divided by 1000 before formatting seconds.
   * Example: duration 125000.0 gives formatSeconds(125). With seek bar max 125000, progress 124700
   * is within 500 ms of the end and shows the total; progress 60000 shows formatSeconds(60).
   */
  private fun updateDurationLabel(task: Task) {
    task.audioMeta?.let { audioMeta ->
      // While playing, only fill in the label when it is still empty
      if (playing && binding?.timeCount?.text?.trim()?.isEmpty() != true) return
      durationText = DurationFormat.formatSeconds(Math.round(audioMeta.duration / 1000))
      binding?.seekBar?.let { seekBar ->
        val totalDuration = if (seekBar.max == 0) audioMeta.duration.toLong() else seekBar.max.toLong()
        val displayTime = if (totalDuration - seekBar.progress <= 500) {
          durationText
        } else {
          DurationFormat.formatSeconds(seekBar.progress / 1000L)
        }
        binding?.timeCount?.text = resources.getString(R.string.time_placeholder, displayTime, durationText)
      }
    }
  }

  private fun registerPlaybackReceiver() {
    // The filter action and the receiver's own check both use PlaybackService.className.
    LocalBroadcastManager
      .getInstance(requireContext())
      .registerReceiver(
        playbackReceiver,
        IntentFilter(PlaybackService.className)
      )
  }

  private fun unregisterPlaybackReceiver() {
    LocalBroadcastManager
      .getInstance(requireContext())
      .unregisterReceiver(playbackReceiver)
  }

  private fun setupClickListeners() {
    // The arguments overwrite any openedFromApproval restored in onCreate.
    arguments?.let { openedFromApproval = it.getBoolean("openedFromApproval", false) }

    // The edit button stays unclickable until showTaskDetail enables it.
    binding?.editFabButton?.isClickable = false
    binding?.editFabButton?.setOnClickListener { openEditor() }

    binding?.playPauseButton?.setOnClickListener {
      // The action follows the presenter task's status, not the button's look. PAUSED resumes from
      // the seek-bar position. PLAYING pauses with CanStopService false. INIT or PLAYBACK_ERROR
      // starts fresh, and only when the mp3 path is non-empty.
      taskDetailPresenter.task?.let { task ->
        when (task.playPauseStatus) {
          PlayPauseStatus.PAUSED.value -> {
            val resumePlaybackIntent =
              Intent(appContext(), PlaybackService::class.java).apply {
                action = "ResumePlayback"
                putExtra("Progress", binding?.seekBar?.progress)
              }
            ContextCompat.startForegroundService(appContext(), resumePlaybackIntent)
          }
          PlayPauseStatus.PLAYING.value -> {
            val pausePlaybackIntent =
              Intent(appContext(), PlaybackService::class.java).apply {
                action = "PausePlayback"
                putExtra("Progress", binding?.seekBar?.progress)
                putExtra("CanStopService", false)
              }
            ContextCompat.startForegroundService(appContext(), pausePlaybackIntent)
          }
          PlayPauseStatus.INIT.value, PlayPauseStatus.PLAYBACK_ERROR.value -> {
            binding?.seekBar?.let {
              // Within 500 ms of the end, playback restarts from 0; with max and progress both 0,
              // the test also holds.
              if (it.max - it.progress <= 500) {
                it.progress = 0
              }
            }
            task.audio?.mp3?.let { mp3 ->
              if (mp3.length > 0) {
                val startPlaybackIntent =
                  Intent(appContext(), PlaybackService::class.java).apply {
                    action = "StartPlayback"
                    putExtra("taskId", task.id)
                    putExtra("AbsoluteAudioPath", mp3)
                    putExtra("Progress", binding?.seekBar?.progress)
                    putExtra("ForcePlayback", false)
                  }
                ContextCompat.startForegroundService(appContext(), startPlaybackIntent)
              }
            }
          }
        }
      }
    }

    binding?.rejectButton?.setOnClickListener {
      // Stale dialog results are cleared first. The showConfirm callback then picks a reject
      // confirmation when true, or an empty send-back dialog when false.
      removeResult(this@TaskDetailFragment, RejectDocumentDialog.resultKey())
      taskDetailRouter.showLoadingIndicator(this){ showConfirm ->
        dialogNavigator.resetState()
        if (showConfirm) {
          confirmApproveReject(false)
        } else {
          showSendBackDialog("")
        }
      }
    }

    binding?.approveButton?.setOnClickListener { confirmApproveReject(true) }

    // Sets up visibility and listeners once; showTaskUpdated later adjusts the counters per task.
    if (UserSettingsQueries.isPlatformSupported()) {
      binding?.notesButton?.visibility = View.VISIBLE
      binding?.notesButtonCounterContainer?.visibility = View.VISIBLE
      binding?.notesButton?.setOnClickListener { openNotes() }
    } else {
      binding?.notesButton?.visibility = View.GONE
      binding?.notesButtonCounterContainer?.visibility = View.GONE
    }

    if (UserSettingsQueries.isTaskAttachmentsEnabled()) {
      binding?.attachmentsButton?.visibility = View.VISIBLE
      binding?.attachmentButtonCounterContainer?.visibility = View.VISIBLE
      binding?.attachmentsButton?.setOnClickListener { openAttachments() }
    } else {
      binding?.attachmentsButton?.visibility = View.GONE
      binding?.attachmentButtonCounterContainer?.visibility = View.GONE
    }
  }

  private fun setupSeekBar() {
    // Captured by the listener and looked up once, on the first user drag, from the task's audio
    // duration; it keeps 0 while no task or audioMeta exists.
    var totalDuration: Long = 0
    binding?.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags update the label here; the progress runnable writes the label itself
        // during playback.
        if (fromUser) {
          if (durationText.isEmpty()) {
            durationText = DurationFormat.formatSeconds(seekBar.max.toLong() / 1000)
          }
          if (totalDuration == 0L) {
            totalDuration = taskDetailPresenter.task?.audioMeta?.duration?.toLong() ?: 0
          }
          val displayTime = if (totalDuration - seekBar.progress <= 500) {
            durationText
          } else {
            DurationFormat.formatSeconds(seekBar.progress.toLong() / 1000)
          }
          binding?.timeCount?.text = resources.getString(R.string.time_placeholder, displayTime, durationText)
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {
        // The button shows paused at once, and the service is told where the drag started.
        resumeAfterSeek = playing
        if (playing) {
          binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.PAUSED)
          val pausePlaybackIntent =
            Intent(appContext(), PlaybackService::class.java).apply {
              action = "PausePlayback"
              putExtra("Progress", seekBar.progress)
              putExtra("CanStopService", false)
            }
          ContextCompat.startForegroundService(appContext(), pausePlaybackIntent)
        }
      }

      override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Resumes only if audio was playing when the drag began and playing has since turned false
        // through a NotifyPlayingChanged broadcast.
        if (!playing && resumeAfterSeek) {
          binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.PLAYING)
          val resumePlaybackIntent =
            Intent(appContext(), PlaybackService::class.java).apply {
              action = "ResumePlayback"
              putExtra("Progress", seekBar?.progress ?: 0)
            }
          ContextCompat.startForegroundService(appContext(), resumePlaybackIntent)
        }
      }
    })
  }

  private fun setupToolbar() {
    binding?.toolbar?.setNavigationIcon(R.drawable.abc_ic_ab_back_material_fragment)
    binding?.toolbar?.setTitle(R.string.preview)
    binding?.toolbar?.setNavigationOnClickListener { dialogNavigator.resetState() }
  }

  private fun loadTaskData() {
    // A detail held by the presenter, for example one restored from the bundle, is shown at once.
    // Without arguments nothing is requested; a missing taskId is sent as -1.
    taskDetailPresenter.taskDetail?.let {
      showTaskDetail(it, editable = taskDetailPresenter.isTaskEditable())
    }
    arguments?.let {
      taskDetailPresenter.loadTask(it.getInt("taskId", -1))
      taskDetailPresenter.requestTaskDetailIfNeeded()
    }
  }

  private fun setupWebView() {
    binding?.documentWebView?.settings?.apply {
      // Pinch zoom works without the on-screen zoom buttons.
      builtInZoomControls = true
      displayZoomControls = false
    }
    binding?.documentSwipeRefreshLayout?.setColorSchemeResources(
      R.color.progressBarPrimary,
      R.color.colorAccentSecondary,
      R.color.colorAccentQuaternary
    )
    binding?.documentSwipeRefreshLayout?.setOnRefreshListener {
      taskDetailPresenter.requestTaskDetailIfNeeded()
    }
  }

  private fun resetSeekBar() {
    binding?.seekBar?.max = 0
    binding?.seekBar?.progress = 0
  }

  private fun confirmApproveReject(approve: Boolean) {
    removeResult(this@TaskDetailFragment, ConfirmApproveRejectDialog.resultKey())
    // Once answered, the dialog state resets and the router navigates back. The status update is
    // posted 200 ms later with the dialog's answer.
    taskDetailRouter.showConfirmDialog(approve, this){ isPositive ->
      dialogNavigator.resetState()
      taskDetailRouter.navigateBack()
      try {
        Handler().postDelayed({
          taskDetailPresenter.updateTaskStatus(isPositive)
        }, 200)
      } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
      }
    }
  }

  private fun stopProgressUpdates() {
    // Does nothing if updates were never started. progressRunnable is kept, so OnFinished can post
    // it again.
    val runnable = progressRunnable ?: return
    handler?.removeCallbacks(runnable)
    progressUpdating = false
  }

  /**
   * Cancels any earlier tick, then advances from the seek bar's current position. Each tick
   * animates the bar linearly over 100 ms and reschedules itself every 100 ms while
   * progressUpdating holds and the position is below maxIntTime. Example: from 4000 with
   * maxIntTime 4250, ticks reach 4100, 4200 and 4300, and the last one stops.
   */
  fun startProgressUpdates(maxIntTime: Int) {
    progressRunnable?.let {
      handler?.removeCallbacks(it) }
    progressUpdating = true
    binding?.seekBar?.let { animatedProgress = it.progress }

    handler = Handler()
    val interpolator = LinearInterpolator()
    val listener = ValueAnimator.AnimatorUpdateListener { updatedAnimation ->
      val animatedProgress = updatedAnimation.animatedValue
      if (animatedProgress is Int) {
        binding?.seekBar?.progress = animatedProgress
      }
    }

    // Holds the total duration looked up once from a valid task. When no such task exists it stays
    // 0, and the label then always shows the total text.
    var durationFormatted: Long = 0
    progressRunnable = Runnable {
      animatedProgress += 100
      ValueAnimator.ofInt(animatedProgress - 100, animatedProgress).apply {
        duration = 100L
        addUpdateListener(listener)
        this.interpolator = interpolator
        start()
      }

      if (durationText.isEmpty()) {
        durationText = DurationFormat.formatSeconds(binding?.seekBar?.max?.toLong()?.div(1000) ?: 0L)
      }

      if (durationFormatted == 0L) {
        val task = taskDetailPresenter.task
        durationFormatted = if (task != null && task.isValid()) {
          task.audioMeta?.duration?.toLong() ?: 0
        } else {
          0
        }
      }

      binding?.timeCount?.text = resources.getString(R.string.time_placeholder,
        if (durationFormatted - animatedProgress <= 500) {
          durationText
        } else {
          DurationFormat.formatSeconds(animatedProgress.toLong() / 1000)
        },
        durationText
      )

      val runnable = progressRunnable ?: return@Runnable

      if (progressUpdating && animatedProgress < maxIntTime) {
        handler?.postDelayed(runnable, 100L)
      } else {
        stopProgressUpdates()
      }
    }
    handler?.post(progressRunnable!!)
  }

  private fun stopRefreshing() {
    // Clears the spinner only if it is running.
    binding?.documentSwipeRefreshLayout?.let {
      if (it.isRefreshing) {
        it.isRefreshing = false
      }
    }
  }

  private fun openNotes() {
    // Requires platform support and a valid task; the last argument asks for a new-note view when
    // the task has no notes.
    if (!UserSettingsQueries.isPlatformSupported()) return
    val task = taskDetailPresenter.task ?: return
    if (!task.isValid()) return

    if (ready()) {
      dialogNavigator.setViewMode(false, task.id, !task.hasNotes)
    }
  }

  private val playbackReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      intent?.let {
        if (it.action == PlaybackService.className) {
          // The BroadcastReceiverType extra selects the reaction; unknown types are ignored.
          when (it.getStringExtra("BroadcastReceiverType")) {
            "OnPrepared" -> {
              // A missing Duration gives -1. A position at or past the new end restarts from 0
              // before the updates begin.
              val duration = it.getIntExtra("Duration", -1)
              binding?.seekBar?.let { seekbar ->
                seekbar.max = duration
                if (seekbar.progress >= seekbar.max) {
                  seekbar.progress = 0
                }
                startProgressUpdates(seekbar.max)
              }
              binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.PLAYING)
            }
            "OnRealPlaybackMetadataFetch" -> {
              // Applies the service's real position, then runs or stops the animation to match its
              // playing flag.
              val duration = it.getIntExtra("Duration", -1)
              val progress = it.getIntExtra("Progress", -1)
              binding?.seekBar?.max = duration
              binding?.seekBar?.progress = progress
              val playing = it.getBooleanExtra("Playing", false)
              if (playing) {
                startProgressUpdates(duration)
              } else {
                stopProgressUpdates()
              }
            }
            "OnFinished" -> {
              // If the animation has not yet reached the bar's end, one more tick is posted and
              // the method returns, leaving the chain to finish the bar. Otherwise updates stop
              // here.
              binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.INIT)
              binding?.seekBar?.let { seekBar ->
                // Let the progress animation run up to the end of the bar
                if (animatedProgress < seekBar.max) {
                  val runnable = progressRunnable ?: return
                  handler?.post(runnable)
                  return
                }
                progressUpdating = false
              }
              stopProgressUpdates()
            }
            "NotifyPlayingChanged" -> {
              playing = it.getBooleanExtra("Playing", false)
            }
            "OnStopped" -> {
              stopProgressUpdates()
              binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.INIT)
            }
            "OnReset" -> {
              binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.INIT)
              binding?.seekBar?.let { seekBar ->
                if (seekBar.progress >= seekBar.max) {
                  seekBar.progress = 0
                }
                startProgressUpdates(seekBar.max)
              }
            }
            "OnPaused" -> {
              stopProgressUpdates()
              binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.PAUSED)
            }
            "OnResume" -> {
              binding?.playPauseButton?.updatePlayPauseStatus(PlayPauseStatus.PLAYING)
              binding?.seekBar?.let { startProgressUpdates(it.max) }
            }
            "OnError" -> {
              // No snackbar appears while a RecorderFragment child is present. What 1 and 100 pass
              // through Extra: Int.MIN_VALUE picks the no-internet text, -110 the timeout text,
              // and any other value their own default. What 808 picks file-not-found, and anything
              // else unknown. Example: What 100 with Extra 5 gives server_died_playback_error.
              stopProgressUpdates()
              if (childFragmentManager.hasFragmentWithTag(RecorderFragment.getTagName())) return

              val what = it.getIntExtra("What", -1)
              val extra = it.getIntExtra("Extra", -1)
              fun getErrorResource(defaultResId: () -> Int) = when (extra) {
                Int.MIN_VALUE -> R.string.no_internet_playback_error
                -110 -> R.string.time_out_playback_error
                else -> defaultResId()
              }
              val errorMsgResId = when (what) {
                1 -> getErrorResource { R.string.unknown_playback_error }
                100 -> getErrorResource { R.string.server_died_playback_error }
                808 -> R.string.file_not_found_playback
                else -> R.string.unknown_playback_error
              }
              binding?.coordinatorLayout?.let { layout ->
                snackbar = Snackbar.make(
                  layout,
                  errorMsgResId,
                  Snackbar.LENGTH_LONG
                )
                snackbar?.show()
              }
            }
            "OnPlaybackNotAllowed" -> {
              // Blocked playback goes to dialogNavigator.saveCredentials with a warning title and
              // text.
              dialogNavigator.saveCredentials(
                getString(R.string.warning),
                getString(R.string.audio_playback_blocked)
              )
            }
          }
        }
      }
    }
  }

  /**
   * Codes in IO_EXCEPTION..TIMEOUT take their text from resources, and the IO_EXCEPTION text is
   * formatted with the code. Other codes use the server's message, and a blank message falls back
   * to unknown_error with the code. The dialog appears after showErrorDialog's delay.
   */
  fun handleError(messageResource: ErrorMessage) {
    val errorCode = messageResource.code
    val errorMessageResource = when (errorCode) {
      IO_EXCEPTION -> R.string.unknown_error
      NO_INTERNET_CONNECTION -> R.string.internet_error
      TIMEOUT -> R.string.connection_timeout
      else -> messageResource.code
    }
    var message: String = if (errorCode in IO_EXCEPTION..TIMEOUT) {
      if (messageResource.code == IO_EXCEPTION)
        resources.getString(errorMessageResource, messageResource.code)
      else
        resources.getString(errorMessageResource)
    } else {
      messageResource.message
    }
    if (message.isBlank()) {
      message = String.format(resources.getString(R.string.unknown_error),
        messageResource.code)
    }
    val title = resources.getString(R.string.error_happen)
    showErrorDialog(title, message)
  }

  private fun showSendBackDialog(reason: String) {
    removeResult(this@TaskDetailFragment, SendBackDocumentDialog.resultKey())
    // Edited goes back and sends the task back with the entered reason. Rejected re-clicks the
    // reject button while the fragment is added and visible, re-entering the reject flow. Other
    // results are ignored.
    taskDetailRouter.showSendBackDocumentDialog(reason, viewLifecycleOwner) {
        result ->
      dialogNavigator.resetState()
      when (result) {
        is SendBackDocumentDialog.Companion.Result.Edited -> {
          taskDetailRouter.navigateBack()
          taskDetailPresenter.sendBackTask(result.reason, true)
        }
        is SendBackDocumentDialog.Companion.Result.Rejected -> {
          if (isAdded && isVisible) {
            binding?.rejectButton?.performClick()
          }
        }
        else -> {
        }
      }
    }
  }

  private fun openAttachments() {
    // Requires attachments enabled and a valid task; the second argument depends on whether the
    // task already has attachments.
    if(!UserSettingsQueries.isTaskAttachmentsEnabled()) return
    val task = taskDetailPresenter.task ?: return
    if (!task.isValid()) return

    if (ready()) {
      dialogNavigator.setSelectedTab(task.id, !task.hasAttachments)
    }
  }

  private fun openEditor() {
    // Needs both a task and a loaded detail. The callback stores the result even when it is null,
    // and re-renders with the edited detail or the original.
    val task = taskDetailPresenter.task ?: return
    val taskDetail = taskDetailPresenter.taskDetail ?: return

    removeResult(this@TaskDetailFragment, TaskEditorFragment.resultKey())
    taskDetailRouter.showTaskDetail(task.id, taskDetail, this){ editedTaskDetail ->
      taskDetailPresenter.taskDetail = editedTaskDetail
      showTaskDetail(editedTaskDetail ?: taskDetail, editable = true)
    }
  }

  private fun showErrorDialog(title: String, content: String) {
    // ready() is checked before the 500 ms post and again after it, since the fragment may detach
    // in between.
    if (ready()) {
      try {
        Handler().postDelayed({
          if (ready()) {
            dialogNavigator.saveCredentials(title, content)
          }
        }, 500)
      } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
      }
    }
  }
}
