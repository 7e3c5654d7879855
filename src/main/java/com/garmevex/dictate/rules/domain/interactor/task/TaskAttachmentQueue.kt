/*
 * Carries one queued attachment upload for TaskAttachmentUploadInteractor.upload: user, directory,
 * source Uri and name, task id, include flag, and optional existing attachment.
 */
package com.garmevex.dictate.rules.domain.interactor.task

import android.net.Uri
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.File

data class TaskAttachmentQueue(
    val userId: Int,
    val directory: File,
    val file: Uri?,
    val fileDisplayName: String?,
    val taskId: Int,
    val include: Boolean,
    val taskAttachment: TaskAttachment? = null
)
