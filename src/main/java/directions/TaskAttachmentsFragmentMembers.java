/*
 * Hands a TaskAttachmentsFragment its presenter and navigator through the fragment's setters, with
 * one static helper per member.
 */
package directions;

import app.navigation.TaskAttachmentNavigator;
import com.garmevex.dictate.rules.presenter.task.TaskAttachmentsPresenter;
import com.garmevex.dictate.ui.fragment.task.TaskAttachmentsFragment;

/**
 * Writes the injected members of TaskAttachmentsFragment.
 */
public final class TaskAttachmentsFragmentMembers {
    /**
     * The value goes to the setter unchanged, with no null check.
     */
    public static void injectPresenter(TaskAttachmentsFragment instance, TaskAttachmentsPresenter value) {
        instance.setTaskAttachmentsPresenter(value);
    }

    public static void injectNavigator(TaskAttachmentsFragment instance, TaskAttachmentNavigator value) {
        instance.setTaskAttachmentsRouter(value);
    }
}
