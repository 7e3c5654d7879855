/*
 * Gives a TaskAttachmentUploadService its presenter through the service's setter rather than a
 * direct field write, so any logic in that setter runs.
 */
package attachmentupload;

import com.garmevex.dictate.rules.presenter.task.TaskAttachmentUploadPresenter;
import com.garmevex.dictate.service.taskAttachment.TaskAttachmentUploadService;

/**
 * Writes the injected members of TaskAttachmentUploadService.
 */
public final class TaskAttachmentUploadServiceMembersInjector {
    public static void injectPresenter(TaskAttachmentUploadService instance, TaskAttachmentUploadPresenter value) {
        instance.setTaskAttachmentUploadPresenter(value);
    }
}
