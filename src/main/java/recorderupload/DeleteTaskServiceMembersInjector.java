/*
 * Hands a DeleteTaskService its DeleteTaskPresenter by writing the deleteTaskPresenter field
 * directly; no null check is made.
 */
package recorderupload;

import com.garmevex.dictate.rules.presenter.task.DeleteTaskPresenter;
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService;

public final class DeleteTaskServiceMembersInjector {
    public static void injectPresenter(DeleteTaskService instance, DeleteTaskPresenter deleteTaskPresenter) {
        instance.deleteTaskPresenter = deleteTaskPresenter;
    }
}
