/*
 * Serves the attachment list of one task queue as a live RealmList read through its own Realm
 * instance. loadData opens the realm when needed, moves the change listener onto the new list and
 * tells the view whether the list is empty; the listener repeats that notice on every change.
 * Lookups go by id or by index. Include and delete requests go to TaskQueueAttachmentsInteractor
 * with the loaded uuid.
 */
package com.garmevex.dictate.rules.presenter.recorder

import com.garmevex.dictate.rules.domain.interactor.recorder.TaskQueueAttachmentsInteractor
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.presenter.recorder.RecorderTaskAttachmentsPresenter.RecorderTaskAttachmentsView
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmList
import java.io.File

class RecorderTaskAttachmentsPresenterImpl(
  private val taskQueueAttachmentsInteractor: TaskQueueAttachmentsInteractor
) : RecorderTaskAttachmentsPresenter {

  private var view: RecorderTaskAttachmentsView? = null
  private var realm: Realm? = null
  private var _uuid: String = ""
  private var _taskAttachments: RealmList<TaskAttachment>? = null

  /**
   * Views that report they are not ready are skipped, so the notice is dropped rather than queued.
   */
  private fun notifyView(notifyTask: RecorderTaskAttachmentsView.() -> Unit) {
    view?.let {
      if (it.ready()) {
        notifyTask(it)
      }
    }
  }

  override fun attachView(recorderTaskAttachmentsView: RecorderTaskAttachmentsView) {
    view = recorderTaskAttachmentsView
  }

  /**
   * The listeners are removed before the realm closes; the view reference is kept.
   */
  override fun destroy() {
    _taskAttachments?.removeAllChangeListeners()
    _taskAttachments = null
    realm?.close()
  }

  override fun loadData(uuid: String) {
    _uuid = uuid
    // check throws IllegalStateException for an empty uuid, after the uuid has already been
    // stored.
    check(_uuid.isNotEmpty())
    if (realm == null || realm?.isClosed == true) {
      realm = Realm.getDefaultInstance()
    }
    _taskAttachments?.removeAllChangeListeners()
    // If no queue exists for the uuid, the list stays null; it then reads as empty with size 0,
    // and lookups return null.
    _taskAttachments = getTaskQueue(realm, _uuid)?.taskAttachments
    _taskAttachments?.addChangeListener(taskAttachmentRealmChangeListener)
    notifyView {
      onTaskAttachmentsLoaded(
          _taskAttachments?.isEmpty() ?: true
      )
    }
  }

  override fun getUuid(): String {
    return _uuid
  }

  override fun getTaskAttachmentForId(id: Int): TaskAttachment? {
    return _taskAttachments?.let { taskAttachments ->
      taskAttachments.firstOrNull { it.id == id }
    }
  }

  /**
   * An out-of-range index gives null instead of throwing.
   */
  override fun getTaskAttachment(index: Int): TaskAttachment? {
    return _taskAttachments?.let { taskAttachments ->
      taskAttachments.getOrNull(index)
    }
  }

  override fun taskAttachmentSize(): Int {
    return _taskAttachments?.count() ?: 0
  }

  override fun includeTaskAttachment(attachmentId: Int, shouldInclude: Boolean) {
    check(_uuid.isNotEmpty())
    getTaskAttachmentForId(attachmentId)?.let {
      taskQueueAttachmentsInteractor.includeTaskAttachment(_uuid, it.id, shouldInclude)
    }
  }

  override fun deleteTaskAttachment(attachmentId: Int, picturesDirectory: File) {
    check(_uuid.isNotEmpty())
    getTaskAttachmentForId(attachmentId)?.let {
      taskQueueAttachmentsInteractor.deleteTaskAttachment(_uuid, it.id, picturesDirectory)
    }
  }

  /**
   * Only valid attachments whose format is pdf, ignoring case and surrounding spaces, qualify; for
   * example, ' PDF ' gives true.
   */
  override fun canTaskAttachmentBeIncluded(attachmentId: Int): Boolean {
    getTaskAttachmentForId(attachmentId)?.let { taskAttach ->
      if (taskAttach.isValid) {
        return taskAttach.format.trim().lowercase() == "pdf"
      }
    }
    return false
  }

  private val taskAttachmentRealmChangeListener = RealmChangeListener<RealmList<TaskAttachment>> {
    notifyView {
      onTaskAttachmentsLoaded(it.isEmpty())
    }
  }
}
