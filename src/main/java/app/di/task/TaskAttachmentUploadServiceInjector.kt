/*
 * Declares one inject method that takes a TaskAttachmentUploadService to receive its dependencies.
 */
package app.di.task

import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService

interface TaskAttachmentUploadServiceInjector {
    fun inject(service: TaskAttachmentUploadService)
}
