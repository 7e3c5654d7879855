/*
 * Mixes the recorded layers of one task into a master WAV file and, when mixing for upload,
 * compresses it with Opus, falling back to Ogg Vorbis. A caller stores the job with mixRecording,
 * then execute registers the callback and hands the object to the runner, which calls run on its
 * worker. run takes a permit from the MixerQueue semaphore, reads the user and task queue from
 * Realm, updates the task's upload status, builds the master file and encodes it. Success and
 * encoder-failure paths end in completeMix, which returns the permit, writes logs and reports the
 * outcome through callbacks posted to the main thread.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.mixer.MasterFileResult
import com.garmevex.dictate.rules.domain.mixer.MixerStatus
import com.garmevex.dictate.rules.domain.mixer.createMasterFile
import com.garmevex.dictate.rules.domain.mixer.encodeWavToOpus
import com.garmevex.dictate.rules.domain.mixer.getByteRateFromSampleRate
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.nameOfMasterFileOgg
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import io.realm.Realm
import io.tpro.oggvorbisandroid.encoder.EncodeCallback
import io.tpro.oggvorbisandroid.encoder.FileEncode
import io.tpro.oggvorbisandroid.encoder.VorbisEncoder
import org.threeten.bp.Instant
import taskexecutor.Interactor
import taskexecutor.InteractorRunner
import taskexecutor.TaskPoster
import java.io.File
import java.util.Date
import kotlin.KotlinNullPointerException

class RecordingMixerInteractorImpl(
  interactorExecutor: InteractorRunner,
  mainThread: TaskPoster
) :
    InteractorImpl<RecordingMixerInteractor.Callback>(interactorExecutor, mainThread), Interactor,
    RecordingMixerInteractor {

  /**
   * Job parameters are set by mixRecording and read by run. uuid stays null until mixRecording is
   * called, and run then fails before taking the semaphore.
   */
  private var uuid: String? = null
  private var directory: String = ""
  private var vorbisEncoderEnabled: Boolean = true
  private var opusEncoderEnabled: Boolean = true
  private var mixForUpload: Boolean = false
  private var opusComplexity: OpusComplexity? = null
  /**
   * -1 means no task queue has supplied a rate yet; run aborts the mix if it is still -1 after
   * reading the task queue.
   */
  private var sampleRate: Int = -1

  /**
   * Each notify helper posts to the main thread and reads the callback there, so nothing is
   * delivered if no callback is set at that moment.
   */
  private fun notifyException(exception: Exception) {
    mainThread.post {
      callback?.notifyException(exception)
    }
  }

  private fun notifyRecordingMixError(
    code: Int,
    uuid: String
  ) {
    mainThread.post {
      callback?.onRecordingMixError(code, uuid)
    }
  }

  private fun notifyRecordingMixed(uuid: String) {
    mainThread.post {
      callback?.onRecordingMixed(uuid)
    }
  }

  private fun notifyRecordingMixStarted(uuid: String) {
    mainThread.post {
      callback?.onRecordingMixStarted(uuid)
    }
  }

  /**
   * Only stores the job: it must be called before execute, and the values are read when run starts
   * on the worker.
   */
  override fun mixRecording(
    uuid: String,
    directory: String,
    vorbisEncoderEnabled: Boolean,
    opusEncoderEnabled: Boolean,
    mixForUpload: Boolean,
    opusComplexity: OpusComplexity
  ) {
    this.uuid = uuid
    this.directory = directory
    this.vorbisEncoderEnabled = vorbisEncoderEnabled
    this.opusEncoderEnabled = opusEncoderEnabled
    this.mixForUpload = mixForUpload
    this.opusComplexity = opusComplexity
  }

  /**
   * The callback is configured before the runner gets this object, so notifications posted from
   * run have a target.
   */
  override fun execute(callback: RecordingMixerInteractor.Callback) {
    configCallback(callback)
    interactorExecutor.run(interactor = this)
  }

  /**
   * Releases the MixerQueue permit before logging, so a slow log write does not hold up the next
   * queued mix, then decides success or MIX_ERROR from the master file size.
   */
  private fun completeMix(
    userId: Int,
    uuid: String,
    result: MasterFileResult,
    encoderLogs: String
  ) {
    MixerQueue.semaphore.release()
    logMixResults(userId, uuid, result, encoderLogs)

    // a master file no bigger than a WAV header holds no audio
    if (result.fileSize <= 44L) {
      updateUploadStatus(uuid, UploadStatus.MIX_ERROR.value)
      notifyRecordingMixError(MixerStatus.MIX_CRITICAL_ERROR.value, uuid)
    } else {
      notifyRecordingMixed(uuid)
    }
  }

  private fun logMixResults(
    userId: Int,
    uuid: String,
    result: MasterFileResult,
    encoderLogs: String
  ) {
    // Writes the mixer log and the encoder log as two WhisperLog entries in one transaction, both
    // stamped with the current time. Failures go to notifyException instead of being thrown, so
    // completeMix still reaches its size check.
    try {
      val realm = Realm.getDefaultInstance()
      val trace = FirebasePerformance.getInstance()
          .newTrace(getCurrentClassAndMethodNames())
      trace.start()
      try {
      realm.executeTransaction(Realm.Transaction {
        appendWhisperLog(
            realm, WhisperLog(
            userId,
            -1,
            uuid,
            Date(Instant.now().toEpochMilli()),
            result.mixerLogs
        )
        )
        appendWhisperLog(
            realm, WhisperLog(
            userId,
            -1,
            uuid,
            Date(Instant.now().toEpochMilli()),
            encoderLogs
        )
        )
      })
      } finally {
      // The trace is stopped and the Realm closed even when the transaction throws.
      trace.stop()
      realm.close()
      }
    } catch (ex: Exception) {
      notifyException(ex)
    }
  }

  override fun run() {
    // Thrown before the semaphore is acquired, so no permit is held when mixRecording was never
    // called.
    val uuid = this.uuid ?: throw KotlinNullPointerException("uuid is null")
    // Mixes wait here for the shared permit, and every path after this point must release it once.
    MixerQueue.semaphore.acquireUninterruptibly()

    // Stays -1 when no valid user is found or Realm fails; the mix still continues and the logs
    // carry -1.
    var userId = -1
    try {
      val realm = Realm.getDefaultInstance()
      try {
      // Brings this thread's Realm up to date so the user read sees commits from other threads.
      realm.refresh()
      val user = loadValidUser(realm)
      userId = user?.id ?: -1
      } finally {
      realm.close()
      }
    } catch (ex: Exception) {
      notifyException(ex)
    }

    if (mixForUpload) {
      // When a compressed master already exists the mix is skipped and the result is built from
      // the WAV master. If that WAV is gone, File.length returns 0, so completeMix reports a mix
      // error.
      run checkIfOpusOrOgFileExist@{
        val opusMasterFile = File(this.directory, nameOfMasterFileOpus(uuid))
        val oggMasterFile = File(this.directory, nameOfMasterFileOgg(uuid))

        if (opusMasterFile.exists() || oggMasterFile.exists()) {
          val wavMasterFile = File(this.directory, nameOfMasterFile(uuid))

          val result = MasterFileResult(
              "",
              wavMasterFile.length(),
              wavMasterFile.absolutePath
          )

          completeMix(userId, uuid, result, "")
          return
        }
      }
    }

    try {
      val realm = Realm.getDefaultInstance()
      var layers = ArrayList<Layer>()
      try {
      realm.refresh()

      // No task queue for this uuid leaves layers empty and sampleRate at -1, which aborts the mix
      // below.
      getTaskQueue(realm, uuid)?.let { taskQueue ->
        sampleRate = taskQueue.audioSampleRate
        val trace = FirebasePerformance.getInstance()
            .newTrace(getCurrentClassAndMethodNames())
        trace.start()
        // For upload, the stub task is created before the status is overwritten, because
        // createStubTask only acts while the status is NOT_READY or DRAFT; reversing the order
        // would skip the stub. A plain mix only moves DRAFT to NOT_READY and keeps other statuses.
        realm.executeTransaction(Realm.Transaction {
          if (mixForUpload) {
            createStubTask(realm, taskQueue)
            taskQueue.uploadStatus = UploadStatus.READY_TO_UPLOAD.value
            taskQueue.completed = true
          } else {
            if (taskQueue.uploadStatus == UploadStatus.DRAFT.value) {
              taskQueue.uploadStatus = UploadStatus.NOT_READY.value
            }
            taskQueue.completed = false
          }
        })
        trace.stop()

        taskQueue.layers.forEach {
          // Layers are copied out of Realm because managed objects can't be used after the Realm
          // is closed below.
          val layerSnapshot = realm.copyFromRealm(it)
          layers.add(layerSnapshot)
        }
      }
      } finally {
      realm.close()
      }

      if (sampleRate == -1) {
        // the semaphore is released by the catch below
        error("Sample rate is invalid, aborting")
      }

      notifyRecordingMixStarted(uuid)
      // Layers are mixed in ascending position order, with the byte rate derived from the task's
      // sample rate.
      val result = createMasterFile(
          sampleRate = sampleRate,
          byteRate = getByteRateFromSampleRate(sampleRate),
          directory = this.directory,
          uuid = uuid,
          layers = layers.sortedBy { it.position }
      )

      // A mix not meant for upload stops at the WAV master with empty encoder logs.
      if (!mixForUpload) {
        completeMix(userId, uuid, result, "")
        return
      }

      // Encode the master file for upload
      var encodeStatus = "Encode enabled\n\n"
      encodeStatus += "Opus Enabled: $opusEncoderEnabled\n"
      encodeStatus += "OGG Vorbis Enabled: $vorbisEncoderEnabled\n"

      // Opus is tried first; a failed Opus encode is reported and falls through to Vorbis, or to
      // the plain WAV completion at the end if Vorbis is disabled.
      if (opusEncoderEnabled) {
        if (encodeWavToOpus(File(result.filePath), opusComplexity!!)) {
          encodeStatus += "Encode status: Completed\n"
          completeMix(userId, uuid, result, encodeStatus)
          return
        } else {
          notifyException(IllegalStateException("Failed to compress audio using OPUS, fallback to Vorbis"))
        }
      }

      if (vorbisEncoderEnabled) {
        try {
          encodeStatus += "File: ${result.filePath}, \n"
          encodeStatus += "FileSize: ${result.fileSize}, \n"

          // The result arrives through the callback, whose onCompleted and onError each call
          // completeMix; encodeStatus is captured and extended as the callbacks fire.
          VorbisEncoder.startEncodingWithQuality(
              sampleRate.toLong(),
              1L,
              0F,
              FileEncode(
                  File(result.filePath),
                  File(this.directory),
                  object : EncodeCallback {
                    override fun onCompleted() {
                      encodeStatus += "Encode status: Completed\n"
                      completeMix(userId, uuid, result, encodeStatus)
                    }

                    override fun onError() {
                      encodeStatus += "Encode status: Error\n"
                      notifyException(UnsupportedOperationException("Error while converting WAV to Ogg"))
                      completeMix(userId, uuid, result, encodeStatus)
                    }

                    override fun onStarted() {
                      encodeStatus += "Encode status: Started\n"
                    }
                  })
          )
        } catch (exception: Exception) {
          // A throw while starting the encoder still completes the mix, so the permit is released
          // and the WAV size is checked.
          LoggerDelegate.emitter?.invoke(exception)
          notifyException(exception)
          completeMix(userId, uuid, result, encodeStatus)
        }
        // Returning here keeps the completeMix below from running for the Vorbis path.
        return
      }

      // Reached when Opus failed or was disabled and Vorbis is disabled, leaving only the WAV
      // master.
      completeMix(userId, uuid, result, encodeStatus)
    } catch (ex: Exception) {
      // Covers the sample-rate abort and failures in Realm or createMasterFile: the task is marked
      // MIX_ERROR, a critical error is reported and the permit is given back here.
      LoggerDelegate.emitter?.invoke(ex)
      notifyException(ex)
      updateUploadStatus(uuid, UploadStatus.MIX_ERROR.value)
      notifyRecordingMixError(MixerStatus.MIX_CRITICAL_ERROR.value, uuid)
      MixerQueue.semaphore.release()
    }
  }

  /**
   * Creates or updates a READY_TO_UPLOAD stub task with the same uuid as the task queue, carrying
   * its priority, subject, note, total duration in milliseconds and whether it has attachments.
   * Any status other than NOT_READY or DRAFT leaves the stub untouched.
   */
  private fun createStubTask(
    realm: Realm,
    taskQueue: TaskQueue
  ) {
    val stubUuid = taskQueue.uuid
    if (arrayOf(UploadStatus.NOT_READY.value, UploadStatus.DRAFT.value).contains(taskQueue.uploadStatus)) {
      createOrUpdateStubTask(
          realm = realm,
          priority = taskQueue.priority,
          uuid = stubUuid,
          userId = taskQueue.userId,
          subject = taskQueue.subject,
          uploadStatus = UploadStatus.READY_TO_UPLOAD,
          duration = taskQueue.totalDurationMilliseconds(),
          note = taskQueue.note,
          hasAttachments = !taskQueue.taskAttachments.isEmpty()
      )
    }
  }
}
