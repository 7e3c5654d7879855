/*
 * Runs audio playback as a started Android service. Callers send Intents whose action picks a
 * handler in onStartCommand, and the service reports each state change through
 * LocalBroadcastManager broadcasts whose action is className and whose BroadcastReceiverType extra
 * names the event. startPlayback checks permission through PlaybackPresenter, takes audio focus,
 * builds a fresh MediaPlayer and prepares it asynchronously; onPrepared, onCompletion and onError
 * then finish the cycle. All handlers share the flags prepared, playing and loading: loading
 * blocks new starts while a prepare is pending, prepared gates duration reads, and playing decides
 * whether pause, stop and invalidate act. The presenter is kept in step through updateTask and its
 * taskId.
 */
package com.garmevex.dictate.service.audio

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmevex.dictate.AppComponentProvider
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.presenter.home.PlaybackPresenter
import com.garmevex.speech.write.R
import app.di.task.PlaybackComponent
import app.di.factories.PlaybackModule
import app.notifications.NotificationChannels
import app.util.getFilesDirPath
import java.io.File
import javax.inject.Inject

class PlaybackService : Service(), MediaPlayer.OnPreparedListener,
  MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

  companion object {
    /**
     * Used as the action of every broadcast the service sends, so receivers register for this one
     * action and branch on the BroadcastReceiverType extra.
     */
    val className: String = PlaybackService::class.java.name
  }

  /**
   * Returning null means the service can only be started with Intents, never bound.
   */
  override fun onBind(intent: Intent?): Nothing? = null

  /**
   * Filled in onCreate, which Android runs before any onStartCommand, so every handler can use it.
   */
  @Inject lateinit var playbackPresenter: PlaybackPresenter

  /**
   * Built lazily on first access, which is the inject call in onCreate, from the component that
   * AppComponentProvider returns plus a new PlaybackModule.
   */
  private val playbackComponent by lazy {
    PlaybackComponent.builder()
      .appComponent(AppComponentProvider.get(this).appComponent())
      .playbackModule(PlaybackModule())
      .build()
  }

  /**
   * True only from onPrepared until the next startPlayback; sendPlaybackMetadata and handleSeek
   * read the duration only while it is set and report or treat it as -1 otherwise.
   */
  private var prepared = false
  private var playing = false
  /**
   * Set in startPlayback before preparing and cleared by onPrepared, onCompletion, onError or the
   * failure paths; handleStart returns early while it is true.
   */
  private var loading = false
  /**
   * Millisecond position from the start Intent's Progress extra; onPrepared seeks there only when
   * it is greater than 0.
   */
  private var startPosition: Int = 0
  /**
   * Holds the path or URL handed to setDataSource; it is set only when no uuid was given, and
   * invalidatePlayback clears it.
   */
  private var sourcePath: String? = null
  /**
   * Copied from the start Intent (default -1) and reset to 0 by invalidatePlayback; no other code
   * here reads these two positions.
   */
  private var viewPagerPosition = 0
  private var recyclerViewPosition = 0
  private var mediaPlayer: MediaPlayer? = null

  /**
   * Echoed in the FromRecorder extra of every broadcast; when false, startProgressUpdates
   * schedules no ticks.
   */
  private var fromRecorder: Boolean = false

  /**
   * The Handler and a self-rescheduling Runnable post position updates; stopProgressUpdates
   * removes the Runnable and drops the Handler.
   */
  private var progressHandler: Handler? = null
  private var progressRunnable: Runnable? = null

  /**
   * The Runnable reads this after each tick to decide between posting the next tick and stopping.
   */
  private var progressTicking = false

  /**
   * -1 means no task. It is set from the start Intent, sent with the buffering, prepared, paused,
   * resumed and seek broadcasts, and reset on completion, error and invalidation.
   */
  private var taskId: Int = -1

  /**
   * Focus changes are ignored; the same listener is passed to both the focus requests and
   * abandonAudioFocus.
   */
  private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { }

  /**
   * Posts the foreground notification first, then injects the presenter that every handler needs.
   */
  override fun onCreate() {
    startForegroundNotification()
    playbackComponent.inject(this)
    super.onCreate()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (intent != null) {
      // Each action maps to one handler, and a null Intent or unknown action does nothing. SeekTo
      // passes a fraction in 0..1, not milliseconds. Invalidate resets state first, so handleStop
      // finds playing false and only invalidates the presenter before stopping.
      when (intent.action) {
        "StartPlayback" -> handleStart(intent)
        "PausePlayback" -> handlePause(intent)
        "ResumePlayback" -> handleResume(intent)
        "StopPlaybackService" -> handleStop()
        "SeekTo" -> handleSeek(intent.getFloatExtra("Progress", 0f))
        "FetchPlaybackMetadata" -> sendPlaybackMetadata()
        "Invalidate" -> {
          invalidatePlayback()
          handleStop()
        }
      }
    }
    // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
    // start requests are pending.
    return Service.START_NOT_STICKY
  }

  /**
   * Stops the player and drops focus only while audio is playing; the player is released and
   * nulled in every case.
   */
  override fun onDestroy() {
    if (playing) {
      loading = false
      setPlaying(false)
      mediaPlayer?.stop()
      abandonAudioFocus()
    }
    stopProgressUpdates()
    mediaPlayer?.release()
    mediaPlayer = null
    super.onDestroy()
  }

  /**
   * Called once asynchronous preparation finishes; it marks the player prepared first so metadata
   * requests can report the duration.
   */
  override fun onPrepared(mp: MediaPlayer) {
    prepared = true
    try {
      mediaPlayer?.apply {
        // startPosition carries the resume point from the start Intent; for example, Progress
        // 42000 seeks to 42 s before start.
        if (startPosition > 0) {
          seekTo(startPosition)
        }
        start()
        loading = false
        setPlaying(true)
        startProgressUpdates()
        // Duration here is the MediaPlayer's own duration in milliseconds, read through the apply
        // receiver.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
          putExtra("BroadcastReceiverType", "OnPrepared")
          putExtra("Duration", duration)
          putExtra("taskId", taskId)
          putExtra("FromRecorder", fromRecorder)
        })
        playbackPresenter.updateTask(PlayPauseStatus.PLAYING)
      }
    } catch (e: Exception) {
      // Failures go to LoggerDelegate.emitter when one is set and are otherwise dropped.
      LoggerDelegate.emitter?.invoke(e)
    }
  }

  /**
   * Runs at the end of the audio: it resets the task and flags, returns the presenter to INIT and
   * broadcasts OnFinished, then stops the service, whose onDestroy releases the player.
   */
  override fun onCompletion(mp: MediaPlayer?) {
    taskId = -1
    loading = false
    setPlaying(false)
    abandonAudioFocus()
    playbackPresenter.updateTask(PlayPauseStatus.INIT)
    this.stopProgressUpdates()
    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
      putExtra("BroadcastReceiverType", "OnFinished")
      putExtra("FromRecorder", fromRecorder)
    })
    stopSelf()
  }

  /**
   * Mirrors onCompletion but broadcasts the MediaPlayer what and extra codes; returning true marks
   * the error as handled, so MediaPlayer does not also call onCompletion.
   */
  override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
    taskId = -1
    loading = false
    setPlaying(false)
    abandonAudioFocus()
    playbackPresenter.updateTask(PlayPauseStatus.INIT)
    this.stopProgressUpdates()
    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
      putExtra("BroadcastReceiverType", "OnError")
      putExtra("What", what)
      putExtra("Extra", extra)
      putExtra("FromRecorder", fromRecorder)
    })
    stopSelf()
    return true
  }

  /**
   * Answers FetchPlaybackMetadata with a snapshot: Duration is -1 without a player or before
   * onPrepared, and Progress is -1 only without a player.
   */
  private fun sendPlaybackMetadata() {
    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
      putExtra("BroadcastReceiverType", "OnRealPlaybackMetadataFetch")
      putExtra("Duration", mediaPlayer?.run { if (prepared) duration else -1 } ?: -1)
      putExtra("Progress", mediaPlayer?.currentPosition ?: -1)
      putExtra("Playing", playing)
      putExtra("FromRecorder", fromRecorder)
    })
  }

  /**
   * Acts only when playing and a player exists. It stops the player, returns the presenter to INIT
   * with no task, and clears the source, task and list positions.
   */
  private fun invalidatePlayback() {
    if (playing) {
      mediaPlayer?.apply {
        stop()
        playbackPresenter.updateTask(PlayPauseStatus.INIT)
        playbackPresenter.taskId = -1
        loading = false
        setPlaying(false)
        sourcePath = null
        this@PlaybackService.taskId = -1
        viewPagerPosition = 0
        recyclerViewPosition = 0
        abandonAudioFocus()
      }
    }
  }

  /**
   * Drops the request while a previous start is still preparing; otherwise it reads the Intent and
   * delegates to startPlayback.
   */
  private fun handleStart(intent: Intent) {
    if (loading) return
    // Returns an empty string for a missing or null extra, so startPlayback can branch on
    // isNotEmpty.
    fun Intent.getStringOrEmpty(extra: String): String {
      return if (this.hasExtra(extra)) this.getStringExtra(extra) ?: "" else ""
    }

    viewPagerPosition = intent.getIntExtra("ViewPagerPosition", -1)
    recyclerViewPosition = intent.getIntExtra("RecyclerViewPosition", -1)
    val absoluteAudioPath = intent.getStringOrEmpty("AbsoluteAudioPath")
    // Remote sources are streamed; only local recordings report progress
    fromRecorder = !absoluteAudioPath.startsWith("http", ignoreCase = true)
    // Missing extras fall back to taskId -1, progress 0 and no forced playback.
    startPlayback(
      taskId = intent.getIntExtra("taskId", -1),
      absoluteAudioPath = absoluteAudioPath,
      uuid = intent.getStringOrEmpty("uuid"),
      progress = intent.getIntExtra("Progress", 0),
      forcePlayback = intent.getBooleanExtra("ForcePlayback", false)
    )
  }

  /**
   * Pausing needs playing to be true; the optional Progress extra (default -1) seeks first, so any
   * value of 0 or more repositions the paused player.
   */
  private fun handlePause(intent: Intent) {
    if (playing) {
      val progress = intent.getIntExtra("Progress", -1)
      mediaPlayer?.apply {
        if (progress > -1) {
          seekTo(progress)
        }
        pause()
        playbackPresenter.updateTask(PlayPauseStatus.PAUSED)
        loading = false
        setPlaying(false)
        abandonAudioFocus()
      }
      stopProgressUpdates()
      LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
        putExtra("BroadcastReceiverType", "OnPaused")
        putExtra("taskId", taskId)
        // Progress reports the position after the pause, or -1 if no player exists.
        putExtra("Progress", mediaPlayer?.run { currentPosition } ?: -1)
        putExtra("FromRecorder", fromRecorder)
      })
    }
    // Unless the Intent sets CanStopService to false, the service stops itself even when nothing
    // was playing.
    if (intent.getBooleanExtra("CanStopService", true)) {
      stopSelf()
    }
  }

  /**
   * Resumes the existing player without preparing a new one, after the same permission check that
   * startPlayback uses.
   */
  private fun handleResume(intent: Intent) {
    val forcePlayback = intent.getBooleanExtra("ForcePlayback", false)
    // The callback receives whether the user may play; ForcePlayback true resumes even when that
    // is false.
    playbackPresenter.checkUserCanPlayback { allowed ->
      if (!allowed && !forcePlayback) {
        stopProgressUpdates()
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
          putExtra("BroadcastReceiverType", "OnPlaybackNotAllowed")
          putExtra("FromRecorder", fromRecorder)
        }); return@checkUserCanPlayback
      }

      // When already playing there is nothing to resume, and no broadcast is sent.
      if (playing) return@checkUserCanPlayback
      try {
        val audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Without an AudioManager playback resumes without requesting focus
        val result = if (audioManager != null) {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(
              focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
            )
          } else {
            audioManager.requestAudioFocus(
              AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                  AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                )
                .setAcceptsDelayedFocusGain(true)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build()
            )
          }
        } else AudioManager.AUDIOFOCUS_REQUEST_GRANTED

        // Only an immediate grant resumes; a failed or delayed result leaves the player paused and
        // sends no broadcast.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
          val progress = intent.getIntExtra("Progress", -1)
          mediaPlayer?.apply {
            if (progress > -1) {
              seekTo(progress)
            }
            start()
            playbackPresenter.updateTask(PlayPauseStatus.PLAYING)
            loading = false
            setPlaying(true)
            startProgressUpdates()
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
              Intent(className).apply {
                putExtra("BroadcastReceiverType", "OnResume")
                putExtra("taskId", taskId)
                putExtra("FromRecorder", fromRecorder)
              }
            )
          } ?: run {
            // Reached when the service holds no player, as in a fresh service instance, so
            // OnPlaybackInvalidated is sent instead of OnResume.
            stopProgressUpdates()
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
              Intent(className).apply {
                putExtra("BroadcastReceiverType", "OnPlaybackInvalidated")
                putExtra("FromRecorder", fromRecorder)
              }
            )
          }
        }
      } catch (e: Exception) {
        // If the focus request throws, the error is logged and playback resumes anyway, with the
        // same seek, start and broadcasts as the granted path.
        LoggerDelegate.emitter?.invoke(e)
        val progress = intent.getIntExtra("Progress", -1)
        mediaPlayer?.apply {
          if (progress > -1) {
            seekTo(progress)
          }
          start()
          playbackPresenter.updateTask(PlayPauseStatus.PLAYING)
          loading = false
          setPlaying(true)
          startProgressUpdates()
          LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
            Intent(className).apply {
              putExtra("BroadcastReceiverType", "OnResume")
              putExtra("taskId", taskId)
              putExtra("FromRecorder", fromRecorder)
            }
          )
        } ?: run {
          stopProgressUpdates()
          LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
            Intent(className).apply {
              putExtra("BroadcastReceiverType", "OnPlaybackInvalidated")
              putExtra("FromRecorder", fromRecorder)
            }
          )
        }
      }
    }
  }

  /**
   * If playing, stops the player and broadcasts OnStopped; in every case the presenter is
   * invalidated, and the service stops from the presenter's callback.
   */
  private fun handleStop() {
    if (playing) {
      mediaPlayer?.apply {
        stop()
        loading = false
        setPlaying(false)
        abandonAudioFocus()
      }
      stopProgressUpdates()
      LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
        putExtra("BroadcastReceiverType", "OnStopped")
        putExtra("FromRecorder", fromRecorder)
      })
    }
    playbackPresenter.invalidate { stopSelf() }
  }

  /**
   * Converts a 0..1 fraction into milliseconds; for example, duration 60000 and fraction 0.25 seek
   * to 15000. Nothing happens before onPrepared or for a fraction outside the range.
   */
  private fun handleSeek(progressFraction: Float) {
    val duration = mediaPlayer?.run { if (prepared) duration else -1 } ?: -1
    if (duration != -1 && progressFraction in (0f..1f)) {
      val progress = (duration * progressFraction).toInt()
      mediaPlayer?.seekTo(progress)
      LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
        Intent(className).apply {
          putExtra("BroadcastReceiverType", "OnSeekCompleted")
          putExtra("taskId", taskId)
          putExtra("Duration", progress)
          putExtra("FromRecorder", fromRecorder)
        }
      )
    }
  }

  /**
   * Every change of playing goes through here, so receivers get a NotifyPlayingChanged broadcast
   * with the current FromRecorder value.
   */
  private fun setPlaying(newValue: Boolean) {
    playing = newValue
    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
      putExtra("BroadcastReceiverType", "NotifyPlayingChanged")
      putExtra("Playing", newValue)
      putExtra("FromRecorder", fromRecorder)
    })
  }

  /**
   * Starts a new source after a permission check: it records the task, announces buffering, tears
   * down any playing player, requests focus and prepares a new MediaPlayer. The rest happens in
   * onPrepared, onCompletion or onError.
   */
  @SuppressLint("NewApi")
  private fun startPlayback(
    taskId: Int, absoluteAudioPath: String, uuid: String,
    progress: Int, forcePlayback: Boolean,
  ) {
    // Cleared once playback is allowed so a metadata or seek request during the switch treats the
    // old player as unprepared.
    playbackPresenter.checkUserCanPlayback { allowed ->
      if (!allowed && !forcePlayback) {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
          putExtra("BroadcastReceiverType", "OnPlaybackNotAllowed")
          putExtra("FromRecorder", fromRecorder)
        }); return@checkUserCanPlayback
      }
      prepared = false
      stopProgressUpdates()

      // A non-empty uuid selects the file that nameOfMasterFile derives from it, in the directory
      // from getFilesDirPath, and takes priority over the path; otherwise the path goes into
      // sourcePath and file stays null.
      val file: File? =
        if (uuid.isNotEmpty()) File(
          File(getFilesDirPath(applicationContext)), nameOfMasterFile(uuid)
        ) else {
          sourcePath = absoluteAudioPath; null
        }
      // The task id is stored on the service and presenter before the OnBuffering broadcast, so
      // that broadcast carries the new id.
      this.taskId = taskId
      startPosition = progress
      playbackPresenter.taskId = taskId
      try {
        // loading stays true until onPrepared, onCompletion, onError or a failed setup clears it,
        // which blocks further starts.
        loading = true
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
          Intent(className).apply {
            putExtra("BroadcastReceiverType", "OnBuffering")
            putExtra("taskId", this@PlaybackService.taskId)
            putExtra("FromRecorder", fromRecorder)
          }
        )
        playbackPresenter.updateTask(PlayPauseStatus.BUFFERING)
        // A player that is still playing is stopped and released here before a new one is built.
        if (playing) {
          mediaPlayer?.apply {
            stop()
            release()
          }
          mediaPlayer = null
          loading = false
          setPlaying(false)
        }
        try {
          val audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
          // Without an AudioManager playback starts without requesting focus
          val result = if (audioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
              audioManager.requestAudioFocus(
                focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
              )
            } else {
              audioManager.requestAudioFocus(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                  .setAudioAttributes(
                    AudioAttributes.Builder()
                      .setUsage(AudioAttributes.USAGE_MEDIA)
                      .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                      .build()
                  )
                  .setAcceptsDelayedFocusGain(true)
                  .setWillPauseWhenDucked(true)
                  .setOnAudioFocusChangeListener(focusChangeListener)
                  .build()
              )
            }
          } else AudioManager.AUDIOFOCUS_REQUEST_GRANTED

          if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Any remaining player, for example a paused one, is released before the new one is
            // created.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
              setOnErrorListener(this@PlaybackService)
              setOnPreparedListener(this@PlaybackService)
              setOnCompletionListener(this@PlaybackService)
              // A partial wake lock keeps the CPU running during playback with the screen off; it
              // needs the WAKE_LOCK permission.
              setWakeMode(this@PlaybackService, PowerManager.PARTIAL_WAKE_LOCK)
              // From O the player takes speech and media attributes that match the focus request;
              // older versions use the music stream.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setAudioAttributes(
                  AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
                )
              } else {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
              }
              when {
                // Picks the source: uuid empty with path "/a.m4a" uses the path, and both empty
                // falls to the error branch.
                uuid.isNotEmpty() -> {
                  setDataSource(applicationContext, Uri.fromFile(file))
                  prepared = false
                  prepareAsync()
                }
                absoluteAudioPath.isNotEmpty() -> {
                  setDataSource(sourcePath)
                  prepared = false
                  prepareAsync()
                }
                else -> {
                  // With no source at all, it reports OnError with MEDIA_ERROR_UNKNOWN and Extra
                  // 808 and clears loading, so the next start is accepted.
                  prepared = false
                  loading = false
                  stopProgressUpdates()
                  LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(Intent(className).apply {
                      putExtra(
                        "BroadcastReceiverType",
                        "OnError"
                      )
                      putExtra("What", MediaPlayer.MEDIA_ERROR_UNKNOWN)
                      putExtra("Extra", 808)
                      putExtra("FromRecorder", fromRecorder)
                    })
                }
              }
            }
          } else {
            // A delayed or failed focus result only clears loading; no player is created and no
            // broadcast is sent.
            loading = false
          }
        } catch (e: Exception) {
          // If focus handling or player setup threw, the error is logged and the whole player
          // setup is repeated once without asking for focus; a second failure falls to the outer
          // catch.
          LoggerDelegate.emitter?.invoke(e)
          mediaPlayer?.release()
          mediaPlayer = MediaPlayer()
          mediaPlayer?.apply {
            setOnErrorListener(this@PlaybackService)
            setOnPreparedListener(this@PlaybackService)
            setOnCompletionListener(this@PlaybackService)
            setWakeMode(this@PlaybackService, PowerManager.PARTIAL_WAKE_LOCK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              setAudioAttributes(
                AudioAttributes.Builder()
                  .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                  .setUsage(AudioAttributes.USAGE_MEDIA)
                  .build()
              )
            } else {
              setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            when {
              uuid.isNotEmpty() -> {
                setDataSource(applicationContext, Uri.fromFile(file))
                prepared = false
                prepareAsync()
              }
              absoluteAudioPath.isNotEmpty() -> {
                setDataSource(sourcePath)
                prepared = false
                prepareAsync()
              }
              else -> {
                prepared = false
                loading = false
                stopProgressUpdates()
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
                  putExtra("BroadcastReceiverType", "OnError")
                  putExtra("What", MediaPlayer.MEDIA_ERROR_UNKNOWN)
                  putExtra("Extra", 808)
                  putExtra("FromRecorder", fromRecorder)
                })
              }
            }
          }
        }
      } catch (e: Exception) {
        // Clears loading, returns the presenter to INIT and reports OnError with Extra 909, unlike
        // the 808 sent when no source was given.
        LoggerDelegate.emitter?.invoke(e)
        loading = false
        playbackPresenter.updateTask(PlayPauseStatus.INIT)
        this.stopProgressUpdates()
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
          putExtra("BroadcastReceiverType", "OnError")
          putExtra("What", MediaPlayer.MEDIA_ERROR_UNKNOWN)
          putExtra("Extra", 909)
          putExtra("FromRecorder", fromRecorder)
        })
      }
    }
  }

  /**
   * Schedules a Runnable on a new Handler bound to the calling thread's Looper, which broadcasts
   * the player position every 100 ms; for remote sources it only cancels existing ticks.
   */
  private fun startProgressUpdates() {
    if (!fromRecorder) {
      this.stopProgressUpdates()
      return
    }
    if (progressRunnable != null) {
      // Any earlier Runnable is removed first, so a restart does not leave two tick chains posting
      // at once.
      progressHandler?.removeCallbacks(progressRunnable!!)
    }
    progressHandler = Handler()
    progressTicking = true
    progressRunnable = Runnable {
      mediaPlayer?.let {
        val progress = it.currentPosition
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent(className).apply {
          putExtra("BroadcastReceiverType", "OnCurrentPositionUpdated")
          putExtra("FromRecorder", true)
          putExtra("Progress", progress)
        })
      }
      progressRunnable?.let {
        if (progressTicking) progressHandler?.postDelayed(it, 100)
        else stopProgressUpdates()
      }
    }
    progressRunnable?.let { progressHandler?.post(it) }
  }

  private fun stopProgressUpdates() {
    if (progressRunnable == null) return
    // Removes pending ticks and nulls the Handler, so a tick that is already running finds no
    // Handler and cannot repost itself.
    progressHandler?.removeCallbacks(progressRunnable!!)
    progressHandler = null
  }

  /**
   * On O and later it builds an equivalent request to abandon focus; errors are logged and
   * swallowed so the caller's teardown goes on.
   */
  private fun abandonAudioFocus() {
    try {
      val audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) audioManager?.abandonAudioFocus(focusChangeListener)
      else audioManager?.abandonAudioFocusRequest(
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
          .setAudioAttributes(
            AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
              .build()
          )
          .setAcceptsDelayedFocusGain(true)
          .setWillPauseWhenDucked(true)
          .setOnAudioFocusChangeListener(focusChangeListener)
          .build()
      )
    } catch (e: Exception) {
      LoggerDelegate.emitter?.invoke(e)
    }
  }

  /**
   * On O and later, posts the foreground notification in the channel that
   * NotificationChannels.ensureChannel prepares; tapping it sends StopPlaybackService back to this
   * service, which runs handleStop.
   */
  @SuppressLint("NewApi")
  private fun startForegroundNotification() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      this.applicationContext?.let { context ->
        NotificationChannels.ensureChannel(context, "com.garmevex.notifications.upload")
        val title: String = context.getString(R.string.audio_playback_service)
        val intentStopSelf = Intent(context, PlaybackService::class.java).apply {
          action = "StopPlaybackService"
        }
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
        // creating this one.
        val pendingIntentStopSelf = PendingIntent.getService(
          context, 0, intentStopSelf, PendingIntent.FLAG_CANCEL_CURRENT
        )
        val builder = Notification.Builder(context, "com.garmevex.notifications.upload")
          .setSmallIcon(R.mipmap.status_bar_logo)
          .setContentTitle(title)
          .setContentText(context.getString(R.string.click_stop_service))
          .setContentIntent(pendingIntentStopSelf)
          .setAutoCancel(true)
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccentPrimary))
        val notification = builder.build()
        notification.flags = Notification.FLAG_AUTO_CANCEL
        // The same notification id is used on every create, so a restart replaces the notification
        // rather than adding a second one.
        this.startForeground(4, notification)
      }
    }
  }

}
