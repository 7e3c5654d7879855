package com.garmevex.dictate.rules.presenter.home

import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * The upload flow identifies a recording by its uuid until a task id exists, then callbacks switch
 * to taskId.
 */
interface RecorderUploadPresenter {

  interface RecordingUploadView {

    val masterFileDir: String

    fun opusComplexity(): OpusComplexity

    fun notifyAttempt(uuid: String)

    fun notifyCredentialError(uuid: String, error: ErrorMessage?)

    fun notifyInvalidToken(uuid: String)

    fun notifyTaskCreated(taskId: Int)

    fun notifyTaskCreateError(uuid: String, errorMessage: ErrorMessage?)

    fun notifyMixError(code: Int, uuid: String)

    /**
     * progress is the 0-100 percentage, bytes the amount the interactor reports, notificationId
     * the upload's notification (-1 for a silent upload).
     */
    fun notifyUploadProgress(uuid: String, progress: Int, bytes: Long, notificationId: Int)

    fun notifyTaskUploadErrorNotification(taskId: Int, error: String?)

    fun notifyUploadTaskAttachments(taskId: Int)

    fun notifyUploadSuccess(uuid: String)

    fun notifySuccessUploadNotification(taskId: Int, totalDurationMillis: Int)

    fun notifyUploadsCompleted()

    fun notifyInternetConnection(hasInternetConnection: Boolean)

    fun notifyUploadTranscodingChanged()

    fun notifyTasksToDelete(taskQueueIds: Array<Int>)

    fun notifyTasksToBackup(taskQueueIds: Array<Int>)

    fun notifyException(exception: Exception)

    fun checkOpusEncoderEnabled(): Boolean

    fun checkVorbisEncoderEnabled(): Boolean
  }

  fun attachView(recordingUploadView: RecordingUploadView)

  fun hasPendingTasks(): Boolean

  fun destroy()

  /**
   * oldTaskId is the server task being replaced (-1 for none); a silent upload shows no
   * notification.
   */
  fun startUpload(
    uuid: String,
    oldTaskId: Int,
    silent: Boolean,
    opusComplexity: OpusComplexity
  )

  fun getTasksUploadingOrTranscoding(): List<String>

  fun removeInvalidUpload(taskQueueUuid: String): Boolean

  fun hasTasksUploadingOrTranscoding(): Boolean

  /**
   * Keys are the uuids being uploaded, mapped to their notification ids.
   */
  fun getKeyTaskUploading(): Map<String, Int>

  fun taskUploadingTranscoding(taskQueueUuid: String): Boolean
}
