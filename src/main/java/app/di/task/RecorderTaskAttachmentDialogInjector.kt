/*
 * Declares one inject method that takes a RecorderTaskAttachmentDialog to receive its
 * dependencies.
 */
package app.di.task

import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog

interface RecorderTaskAttachmentDialogInjector {
    fun inject(recorderTaskAttachmentsDialog: RecorderTaskAttachmentDialog)
}
