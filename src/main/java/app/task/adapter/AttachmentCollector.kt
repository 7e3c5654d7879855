/*
 * Contract through which an attachment list reads attachments by position and reports taps and
 * long presses on them.
 */
package app.task.adapter

import com.garmevex.dictate.rules.domain.model.TaskAttachment

interface AttachmentCollector {
    fun getTaskAttachment(position:Int): TaskAttachment?
    fun getAttachmentCount(): Int
    fun onAttachmentClick(position: Int)
    fun onAttachmentLongClick(position: Int)
}
