/*
 * Declares how the recorder's attachment screen reads and changes the attachments of one task
 * queue, chosen by uuid in loadData.
 */
package com.garmevex.dictate.rules.presenter.recorder

import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.presenter.View
import java.io.File

interface RecorderTaskAttachmentsPresenter {

  interface RecorderTaskAttachmentsView : View {

    /**
     * empty tells the view whether the loaded queue has any attachments.
     */
    fun onTaskAttachmentsLoaded(empty: Boolean)
  }

  fun attachView(view: RecorderTaskAttachmentsView)

  fun destroy()

  fun loadData(uuid: String)

  fun getUuid(): String

  fun getTaskAttachmentForId(id: Int): TaskAttachment?

  fun getTaskAttachment(index: Int): TaskAttachment?

  fun taskAttachmentSize(): Int

  fun includeTaskAttachment(attachmentId: Int, shouldInclude: Boolean)

  fun deleteTaskAttachment(attachmentId: Int, picturesDirectory: File)

  fun canTaskAttachmentBeIncluded(attachmentId: Int): Boolean
}
