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
     * Progress comes both as a raw amount and as a 0-100 style percentage for the same upload.
     */
    fun notifyUploadProgress(uuid: String, taskId: Int, progress: Long, percentage: Int)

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
   * rawFilePath may be null, and retry marks a repeated attempt for the same taskQueueId.
   */
  fun startUpload(
    rawFilePath: String?,
    taskQueueId: Int,
    retry: Boolean,
    recordedComplexity: OpusComplexity
  )

  fun getTasksUploadingOrTranscoding(): List<String>

  fun removeInvalidUpload(taskQueueUuid: String?): Boolean

  fun hasTasksUploadingOrTranscoding(): Boolean

  /**
   * Keys are nullable uuids that map to their task ids.
   */
  fun getKeyTaskUploading(): Map<String?, Int>

  fun taskUploadingTranscoding(taskQueueUuid: String?): Boolean
}
