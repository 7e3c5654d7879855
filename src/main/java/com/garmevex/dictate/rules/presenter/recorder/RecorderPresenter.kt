/*
 * Declares the contract between the recording screen and its presenter. The presenter owns one
 * task queue identified by uuid, which holds the recorded layers, attachments, group, document
 * type, subject, note and priority, and it also owns the stopwatch and the recording state. The
 * view supplies file and layer paths, input streams, encoder complexity and whether it is
 * recording. It receives callbacks when layers are added or finished, when the queue is updated,
 * saved, deleted or mixed, and when the timer ticks.
 */
package com.garmevex.dictate.rules.presenter.recorder

import android.net.Uri
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.AudioRecordingState
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

interface RecorderPresenter {

  fun resetInvalidRecorderState()

  fun loadUser()

  fun loadTaskQueue(uuid: String, isNew: Boolean)

  fun audioRecordingStarted(currentStopwatchCount: Long, recordingState: AudioRecordingState)

  fun audioRecordingFinished()

  fun setupIfNeeded()

  fun updatePriority(priority: Int)

  fun createTaskQueue()

  fun totalDurationOfLoadedTaskQueue(): Long

  fun startRealmIfClosed()

  fun deleteTaskQueue(shouldCheckSubject: Boolean)

  fun saveAsDraftTaskQueue(notifyView: Boolean, shouldCheckSubject: Boolean)

  fun destroy()

  fun reset(isDraft: Boolean)

  fun startTimer(
    startingNewRecording: Boolean,
    currentStopwatchCount: Long,
    recordingState: AudioRecordingState
  )

  fun removeTaskAttachment(index: Int, picturesDirectory: File)

  fun isTaskQueueEmpty(): Boolean

  fun isSubjectListEnabled(): Boolean

  fun reloadTaskQueue(): Boolean

  fun isTaskQueueSavable(): Boolean

  fun prepareToUpload(shouldCheckSubject: Boolean)

  val taskQueue: TaskQueue?

  fun updateDocumentType(documentTypePosition: Int)

  fun updateGroup(groupPosition: Int)

  fun updateNote(note: String?)

  fun attachView(view: TaskQueueView)

  val date: String

  val selectedGroup: Group?

  val selectedDocumentType: DocumentType?

  fun isSubjectSetTaskQueue(): Boolean

  fun layersCountTaskQueue(): Int

  fun endPositionOfLastLayer(): Long

  fun mixAudioToPlayback()

  fun updateSampleRate(sampleRate: Int)

  /**
   * In RecorderPresenterImpl this counts milliseconds, because the stopwatch adds 100 on every 100
   * ms tick.
   */
  var stopwatchCount: Long

  fun insertTaskAttachment(
    sourceUri: Uri?,
    inputStream: File,
    resolvedFileName: String?,
    isFileTypeImage: Boolean
  )

  /**
   * In RecorderPresenterImpl the result is the number of seconds left under a 5400-second cap, and
   * the first argument is read as milliseconds.
   */
  fun availableRecordingSeconds(
    secondRemainingSeconds: Long,
    recordingState: AudioRecordingState
  ): Int

  val uuid: String

  var audioRecordingState: AudioRecordingState

  var startSeconds: Long

  fun updateSubject(lastSearchedSubject: Subject)

  val user: User?

  val selectedSubject: Subject?

  fun getUnmanagedTaskQueue(originalTaskQueue: TaskQueue?): TaskQueue?

  interface TaskQueueView {
    fun getFileDir(): String

    fun getLayerPath(): String

    fun notifyAudioRecordingStateChanged(recorderState: AudioRecordingState)

    fun onLayerFinished(timeOfNewLayer: Long, startTimeOfPreviousLayer: Long)

    fun onLayerAdded()

    fun notifyTaskQueueStartingUpload()

    fun onTaskQueueDraftSaved(notifyView: Boolean)

    fun onTaskQueueDeleted(triggerUpload: Boolean, finishActivity: Boolean)

    fun onTaskQueueNotDeleted()

    fun onTaskQueueDraftSaveError()

    // In RecorderPresenterImpl the view gets a detached copy of the queue, so changes made to it
    // are not saved to Realm.
    fun onTaskQueueUpdated(updatedTaskQueue: TaskQueue, shouldCheckSubject: Boolean, showProgress: Boolean)

    fun onRecordingMixedToPlayback(fileToPlay: String, firstLayerFilePath: String)

    // RecorderPresenterImpl catches a failure here while copying an attachment and inserts
    // nothing.
    @Throws(FileNotFoundException::class)
    fun openInputStream(uri: Uri): InputStream?

    fun onRecordingMixedToUpload(uploadPath: String)

    // RecorderPresenterImpl calls this once per whole second of stopwatch time and passes the
    // count in milliseconds.
    fun notifyUpdateTimer(currentSeconds: Long)

    fun onRecordingMixError(code: Int)

    fun finishRecorder()

    // RecorderPresenterImpl's stopwatch checks this on every tick, and false stops the timer.
    fun isRecording(): Boolean

    fun opusComplexity(): OpusComplexity

    fun onInvalidToken()

    fun notifyException(e: Exception)
  }
}
